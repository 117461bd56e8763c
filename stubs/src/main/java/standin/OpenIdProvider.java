// Stand-in for an OpenID 2.0 provider (a sign-in service), on openid4java's provider classes: XRDS discovery of the
// provider (/) and of each user's identifier (/id/USER), associations and check_authentication at /op, checkid_setup
// (an identifier of a known user is approved; identifier_select shows a login form), signed positive assertions with
// SREG and AX values, a negative assertion (cancel) for an unknown user or a wrong password, and /logout.
// Data file (stubs/conf/openid-provider.properties): "port = N", "base = http://host:N" (the provider's public URL),
// "type.NAME = AX type URI", "USER.password = ...", "USER.NAME = value" (NAME as in SREG: nickname, email, fullname…).
//
//   java -cp "$(cat kits/target/classpath.txt)" -Djdk.net.hosts.file=stubs/conf/hosts standin.OpenIdProvider stubs/conf/openid-provider.properties
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.openid4java.message.AuthRequest;
import org.openid4java.message.AuthSuccess;
import org.openid4java.message.DirectError;
import org.openid4java.message.Message;
import org.openid4java.message.ParameterList;
import org.openid4java.message.ax.AxMessage;
import org.openid4java.message.ax.FetchRequest;
import org.openid4java.message.ax.FetchResponse;
import org.openid4java.message.sreg.SRegMessage;
import org.openid4java.message.sreg.SRegRequest;
import org.openid4java.message.sreg.SRegResponse;
import org.openid4java.server.ServerManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OpenIdProvider {

    private static final String SELECT = "http://specs.openid.net/auth/2.0/identifier_select";

    private final HttpServer server;
    private final Properties data;
    private final String base;
    private final ServerManager manager = new ServerManager();

    private OpenIdProvider(HttpServer server, Properties data) {
        this.server = server;
        this.data = data;
        this.base = data.getProperty("base");
        manager.setOPEndpointUrl(base + "/op");
        // openid4java would otherwise verify the relying party's realm by discovery before
        // answering; with this off, relying parties whose realm cannot be discovered are still
        // answered.
        manager.setEnforceRpId(false);
    }

    public void stop() {
        server.stop(0);
    }

    public static OpenIdProvider start(Properties data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(data.getProperty("port"))), 0);
        OpenIdProvider provider = new OpenIdProvider(server, data);
        server.createContext("/", provider::handle);
        server.start();
        return provider;
    }

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args.length > 0 ? args[0] : "stubs/conf/openid-provider.properties"))) {
            data.load(in);
        }
        start(data);
        System.out.println("OpenID provider " + data.getProperty("base") + " on 127.0.0.1:" + data.getProperty("port"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/")) {
                send(exchange, 200, "application/xrds+xml", xrds("http://specs.openid.net/auth/2.0/server"));
            } else if (path.startsWith("/id/") && data.getProperty(path.substring(4) + ".password") != null) {
                send(exchange, 200, "application/xrds+xml", xrds("http://specs.openid.net/auth/2.0/signon"));
            } else if (path.equals("/op")) {
                op(exchange, new ParameterList(Servers.params(exchange)));
            } else if (path.equals("/logout")) {
                send(exchange, 200, "text/html", "<html><body>Signed out of the OpenID provider.</body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void op(HttpExchange exchange, ParameterList request) throws Exception {
        String mode = request.getParameterValue("openid.mode");
        if ("associate".equals(mode)) {
            send(exchange, 200, "text/plain", manager.associationResponse(request).keyValueFormEncoding());
        } else if ("check_authentication".equals(mode)) {
            send(exchange, 200, "text/plain", manager.verify(request).keyValueFormEncoding());
        } else if ("checkid_setup".equals(mode)) {
            String identity = request.getParameterValue("openid.identity");
            String user = SELECT.equals(identity) ? request.getParameterValue("username")
                    : identity != null && identity.startsWith(base + "/id/") ? identity.substring(base.length() + 4) : null;
            if (SELECT.equals(identity) && user == null) {
                send(exchange, 200, "text/html", loginForm(request));
                return;
            }
            String password = data.getProperty(user + ".password");
            boolean approved = password != null
                    && (!SELECT.equals(identity) || password.equals(request.getParameterValue("password")));
            AuthRequest authRequest = AuthRequest.createAuthRequest(request, manager.getRealmVerifier());
            String id = base + "/id/" + user;
            Message response = manager.authResponse(request, id, id, approved, false);
            if (response instanceof AuthSuccess) {
                addAttributes(authRequest, (AuthSuccess) response, user);
                manager.sign((AuthSuccess) response);
            }
            exchange.getResponseHeaders().set("Location", response.getDestinationUrl(true));
            send(exchange, 302, "text/plain", "");
        } else {
            // OpenID 2.0 also defines checkid_immediate; this stub has no branch for it, so such a
            // request gets this 400 direct error like any other unknown mode.
            send(exchange, 400, "text/plain", DirectError.createDirectError("unsupported mode " + mode).keyValueFormEncoding());
        }
    }

    /** The SREG and AX values asked for, from the user's entries in the data file. */
    private void addAttributes(AuthRequest authRequest, AuthSuccess response, String user) throws Exception {
        Map<String, String> values = new HashMap<>();
        data.stringPropertyNames().stream().filter(key -> key.startsWith(user + ".") && !key.endsWith(".password"))
                .forEach(key -> values.put(key.substring(user.length() + 1), data.getProperty(key)));
        if (authRequest.hasExtension(SRegMessage.OPENID_NS_SREG)) {
            response.addExtension(SRegResponse.createSRegResponse(
                    (SRegRequest) authRequest.getExtension(SRegMessage.OPENID_NS_SREG), values));
        }
        if (authRequest.hasExtension(AxMessage.OPENID_NS_AX)) {
            FetchRequest fetch = (FetchRequest) authRequest.getExtension(AxMessage.OPENID_NS_AX);
            Map<String, String> byAlias = new HashMap<>();
            ((Map<?, ?>) fetch.getAttributes()).forEach((alias, type) -> data.stringPropertyNames().stream()
                    .filter(key -> key.startsWith("type.") && data.getProperty(key).equals(type)
                            && values.containsKey(key.substring(5)))
                    .forEach(key -> byAlias.put((String) alias, values.get(key.substring(5)))));
            response.addExtension(FetchResponse.createFetchResponse(fetch, byAlias));
        }
    }

    private String xrds(String type) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xrds:XRDS xmlns:xrds=\"xri://$xrds\" xmlns=\"xri://$xrd*($v*2.0)\">"
                + "<XRD><Service priority=\"0\"><Type>" + type + "</Type><Type>" + SRegMessage.OPENID_NS_SREG + "</Type>"
                + "<Type>" + AxMessage.OPENID_NS_AX + "</Type><URI>" + base + "/op</URI></Service></XRD></xrds:XRDS>";
    }

    private static String loginForm(ParameterList request) {
        StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"op\">");
        for (Object parameter : request.getParameters()) {
            org.openid4java.message.Parameter p = (org.openid4java.message.Parameter) parameter;
            form.append("<input type=\"hidden\" name=\"").append(Servers.html(p.getKey())).append("\" value=\"")
                    .append(Servers.html(p.getValue())).append("\">");
        }
        return form.append("User <input name=\"username\"> Password <input type=\"password\" name=\"password\">")
                .append("<button>Sign in</button></form></body></html>").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        Servers.send(exchange, status, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}

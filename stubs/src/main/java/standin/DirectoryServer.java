// Stand-in for the cloud directory's sign-in service and user API used by the Azure AD password credential validator
// (007): the token endpoint POST /<tenant>/oauth2/v2.0/token (password grant, client id and secret checked, errors
// in the directory's shape: error, error_description, error_codes), GET /v1.0/me (the token's user) and
// GET /v1.0/me/memberOf (the user's groups, page_size a page, the next page named by "odata.nextLink" relative to
// the endpoint). Users, tenant and client come from a properties file (UTF-8), see stubs/conf/directory.properties.
//
//   java -cp "$(cat kits/target/classpath.txt)" standin.DirectoryServer stubs/conf/directory.properties [PORT]
package standin;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DirectoryServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String TOKEN_PATH = "/oauth2/v2.0/token";
    private static final String MEMBER_OF_PATH = "/v1.0/me/memberOf";

    private final HttpServer server;
    private final Properties data;
    /** access token → user number in the data file */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private DirectoryServer(Properties data, int port) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the data file's directory on 127.0.0.1 (port 0 = a free port). */
    public static DirectoryServer start(String dataFile, int port) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return new DirectoryServer(data, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: standin.DirectoryServer DATA.properties [PORT]");
            System.exit(2);
        }
        DirectoryServer directory = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 9241);
        System.out.println("directory on http://127.0.0.1:" + directory.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(TOKEN_PATH)) {
                token(exchange, path.substring(1, path.length() - TOKEN_PATH.length()));
            } else if ("GET".equals(exchange.getRequestMethod()) && (path.equals("/v1.0/me") || path.equals("/v1.0/me/"))) {
                String user = bearer(exchange);
                if (user != null) {
                    send(exchange, 200, attributes(user));
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(MEMBER_OF_PATH)) {
                String user = bearer(exchange);
                if (user != null) {
                    send(exchange, 200, groups(user, Integer.parseInt(Servers.params(exchange).getOrDefault("$skiptoken", "0"))));
                }
            } else {
                send(exchange, 404, graphError("Request_ResourceNotFound", "No resource at " + path));
            }
        } finally {
            exchange.close();
        }
    }

    private void token(HttpExchange exchange, String tenant) throws IOException {
        Map<String, String> form = Servers.params(exchange);
        // Only the one tenant from the data file is accepted here, unlike the real endpoint, which
        // also takes the tenant's domain names and "common" or "organizations".
        if (!tenant.equals(data.getProperty("tenant"))) {
            tokenError(exchange, 400, "invalid_request", 90002, "Tenant '" + tenant + "' not found.");
        } else if (!data.getProperty("client_id", "").equals(form.get("client_id"))) {
            tokenError(exchange, 400, "unauthorized_client", 700016,
                    "Application with identifier '" + form.get("client_id") + "' was not found in the directory '" + tenant + "'.");
        } else if (!data.getProperty("client_secret", "").equals(form.get("client_secret"))) {
            tokenError(exchange, 401, "invalid_client", 7000215, "Invalid client secret provided.");
        } else if (!"password".equals(form.get("grant_type"))) {
            tokenError(exchange, 400, "unsupported_grant_type", 70003, "The app requested an unsupported grant type.");
        } else {
            String user = userNumber(form.get("username"));
            if (user == null) {
                tokenError(exchange, 400, "invalid_grant", 50034, "The user account does not exist in the directory.");
            } else if (!data.getProperty("user." + user + ".password").equals(form.get("password"))) {
                tokenError(exchange, 400, "invalid_grant", 50126, "Error validating credentials due to invalid username or password.");
            } else if (!Boolean.parseBoolean(data.getProperty("user." + user + ".accountEnabled", "true"))) {
                tokenError(exchange, 400, "invalid_grant", 50057, "The user account is disabled.");
            } else {
                // The access token is a random UUID that stays valid until the server stops,
                // unlike the real service, which issues expiring JWTs; no refresh or ID token is
                // returned whatever the scope.
                String accessToken = UUID.randomUUID().toString();
                tokens.put(accessToken, user);
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("token_type", "Bearer");
                body.put("scope", form.get("scope"));
                body.put("expires_in", 3600);
                body.put("access_token", accessToken);
                send(exchange, 200, body);
            }
        }
    }

    /** The user number whose userPrincipalName is this username (case-insensitive), or null. */
    private String userNumber(String username) {
        for (String key : data.stringPropertyNames()) {
            if (key.matches("user\\.[^.]+\\.userPrincipalName") && data.getProperty(key).equalsIgnoreCase(username)) {
                return key.split("\\.")[1];
            }
        }
        return null;
    }

    /** The user's data file entries except password and groups. */
    private Map<String, Object> attributes(String user) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        // Ids are "user-" plus the user number here, not the GUIDs the real directory assigns.
        attributes.put("id", "user-" + user);
        String prefix = "user." + user + ".";
        for (String key : data.stringPropertyNames()) {
            String name = key.startsWith(prefix) ? key.substring(prefix.length()) : "";
            if (!name.isEmpty() && !name.equals("password") && !name.equals("groups")) {
                String value = data.getProperty(key);
                attributes.put(name, name.equals("accountEnabled") ? Boolean.valueOf(value) : value);
            }
        }
        return attributes;
    }

    /** One page of the user's groups starting at $skiptoken, with odata.nextLink while more follow. */
    private Map<String, Object> groups(String user, int skip) {
        List<String> names = new ArrayList<>();
        for (String name : data.getProperty("user." + user + ".groups", "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        int pageSize = Integer.parseInt(data.getProperty("page_size", "100"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = skip; i < Math.min(names.size(), skip + pageSize); i++) {
            Map<String, Object> group = new LinkedHashMap<>();
            // Groups carry "odata.type" and the next link is relative with a numeric offset as
            // $skiptoken, whereas Microsoft Graph v1.0 uses "@odata.type" "#microsoft.graph.group"
            // and an absolute "@odata.nextLink" with an opaque token.
            group.put("odata.type", "Microsoft.DirectoryServices.Group");
            group.put("id", "group-" + i);
            group.put("displayName", names.get(i));
            page.add(group);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("value", page);
        if (skip + pageSize < names.size()) {
            body.put("odata.nextLink", "?$skiptoken=" + (skip + pageSize));
        }
        return body;
    }

    /** The user of the request's bearer token; else answers 401 and returns null. */
    private String bearer(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String user = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, graphError("InvalidAuthenticationToken", "Access token is empty or not valid."));
        }
        return user;
    }

    /**
     * Errors here hold only code and message, without the innerError block (request id, date) the
     * real service adds.
     */
    private static Map<String, Object> graphError(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> body = new HashMap<>();
        body.put("error", error);
        return body;
    }

    private static void tokenError(HttpExchange exchange, int status, String error, int code, String description)
            throws IOException {
        // Token errors lack the timestamp and correlation_id fields of the real responses.
        String traceId = UUID.randomUUID().toString();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", "AADSTS" + code + ": " + description + "\r\nTrace ID: " + traceId);
        body.put("error_codes", Arrays.asList(code));
        body.put("trace_id", traceId);
        send(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        Servers.send(exchange, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }
}

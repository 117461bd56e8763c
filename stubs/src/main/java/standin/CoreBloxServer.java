// Stand-in for the CoreBlox Token Service (CTS) and the browser-side pages the CoreBlox adapters
// redirect to (login page, cookie provider, error page, account-link page, target application).
// CTS:  POST /token/{type}           {"userAttributes":{..},"sessionAttributes":{..}} -> 201 session
//       GET  /token/{type}/{token}                                                   -> 200 session
//       POST /token/{type}/{token}   {"instance","resource","action"} (authorize)    -> 200 session
//       DELETE /token/{type}/{token}                                                 -> 200
//       session = {"token","tokenType","userAttributes","sessionAttributes"}; faults = {"errorCode","errorMessage"}.
// Pages: /login and /link (log a user in, set the session cookie, return to the host's resumePath),
//        /provider (cookie provider), /error, /app (target application, shows what it received).
// Data (users, authorization rules, settings) from a properties file: see stubs/conf/coreblox-standin.properties.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltatec.opentoken.Agent;
import com.teltatec.opentoken.AgentConfiguration;
import com.teltatec.opentoken.TokenException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CoreBloxServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties data;
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static final class Session {
        final String tokenType;
        final Map<String, Object> userAttributes;
        final Map<String, Object> sessionAttributes;
        final long expires;

        Session(String tokenType, Map<String, Object> userAttributes, Map<String, Object> sessionAttributes, long expires) {
            this.tokenType = tokenType;
            this.userAttributes = userAttributes;
            this.sessionAttributes = sessionAttributes;
            this.expires = expires;
        }
    }

    public static CoreBloxServer start(Properties data, int port) throws IOException {
        return new CoreBloxServer(data, port);
    }

    private CoreBloxServer(Properties data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token/", this::token);
        server.createContext("/login", this::login);
        server.createContext("/link", this::login);
        server.createContext("/provider", this::provider);
        server.createContext("/error", this::error);
        server.createContext("/app", this::app);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a session as the login page does and returns its token (also for tests). */
    public String createSession(String user) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("userId", user);
        String prefix = "user." + user + ".attr.";
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                attributes.put(name.substring(prefix.length()), data.getProperty(name));
            }
        }
        return newSession(tokenTypes()[0], attributes, new LinkedHashMap<>());
    }

    /** Ends a session's lifetime now, so its token reads as expired. */
    public void expire(String token) {
        Session session = sessions.get(token);
        sessions.put(token, new Session(session.tokenType, session.userAttributes, session.sessionAttributes, 0));
    }

    public boolean hasSession(String token) {
        return sessions.containsKey(token);
    }

    private String newSession(String tokenType, Map<String, Object> userAttributes, Map<String, Object> sessionAttributes) {
        // Base64 of an ASCII session id, so the Base64-decoded form the SP hands to the cookie
        // provider encodes back to the same token.
        byte[] raw = new byte[18];
        RANDOM.nextBytes(raw);
        String token = Base64.getEncoder().encodeToString(("sid-" + new java.math.BigInteger(1, raw).toString(36)).getBytes(StandardCharsets.US_ASCII));
        long lifetime = Long.parseLong(data.getProperty("token.lifetime", "3600"));
        sessions.put(token, new Session(tokenType, userAttributes, sessionAttributes, System.currentTimeMillis() + lifetime * 1000));
        return token;
    }

    private String[] tokenTypes() {
        return data.getProperty("token.types", "SMSESSION").split("\\s*,\\s*");
    }

    // ---------------------------------------------------------------- CTS

    private void token(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().substring("/token/".length()).split("/");
        String type = decode(parts[0]);
        String token = parts.length > 1 ? decode(parts[1]) : null;
        String method = ex.getRequestMethod();
        if (!Arrays.asList(tokenTypes()).contains(type)) {
            fault(ex, 400, "INVALID_TOKEN_TYPE", "Unknown token type " + type);
            return;
        }
        if (token == null) {
            if (!method.equals("POST")) {
                fault(ex, 405, "UNSUPPORTED", method + " not allowed");
                return;
            }
            Map<?, ?> body = JSON.readValue(ex.getRequestBody(), Map.class);
            Map<String, Object> userAttributes = (Map<String, Object>) body.get("userAttributes");
            if (userAttributes == null || userAttributes.get("userId") == null) {
                fault(ex, 400, "MISSING_USERID_PARAMETER", "userAttributes.userId is required");
                return;
            }
            String userId = String.valueOf(userAttributes.get("userId"));
            if (Boolean.parseBoolean(data.getProperty("users.known.only", "false"))
                    && data.getProperty("user." + userId + ".password") == null) {
                fault(ex, 400, "UNKNOWN_USERID", "Unknown user " + userId);
                return;
            }
            String created = newSession(type, new LinkedHashMap<>(userAttributes), (Map<String, Object>) body.get("sessionAttributes"));
            send(ex, 201, "application/json", session(created));
            return;
        }
        Session session = sessions.get(token);
        if (session == null || !session.tokenType.equals(type)) {
            fault(ex, 404, "INVALID_TOKEN", "Unknown token");
            return;
        }
        if (method.equals("DELETE")) {
            sessions.remove(token);
            send(ex, 200, "application/json", "{}");
            return;
        }
        if (session.expires < System.currentTimeMillis()) {
            fault(ex, 401, "EXPIRED_TOKEN", "The token has expired");
            return;
        }
        if (method.equals("POST")) {
            Map<?, ?> resource = JSON.readValue(ex.getRequestBody(), Map.class);
            String rule = findRule(resource);
            if (rule == null) {
                fault(ex, 403, "NOT_PROTECTED", "No rule protects " + resource);
                return;
            }
            String user = String.valueOf(session.userAttributes.get("userId"));
            boolean userOk = Arrays.asList(data.getProperty(rule + "users", "").split("\\s*,\\s*")).contains(user);
            boolean actionOk = Arrays.asList(data.getProperty(rule + "actions", "").split("\\s*,\\s*")).contains(resource.get("action"));
            if (!userOk || !actionOk) {
                fault(ex, 403, "NOT_AUTHORIZED", user + " may not " + resource.get("action") + " " + resource.get("resource"));
                return;
            }
        }
        send(ex, 200, "application/json", session(token));
    }

    /** The rule ("rule.N.") whose instance and resource match, or null. */
    private String findRule(Map<?, ?> resource) {
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("rule.") && name.endsWith(".resource")) {
                String rule = name.substring(0, name.length() - "resource".length());
                if (data.getProperty(name).equals(resource.get("resource"))
                        && data.getProperty(rule + "instance", "").equals(resource.get("instance"))) {
                    return rule;
                }
            }
        }
        return null;
    }

    private String session(String token) throws IOException {
        Session session = sessions.get(token);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", token);
        out.put("tokenType", session.tokenType);
        out.put("userAttributes", session.userAttributes);
        out.put("sessionAttributes", session.sessionAttributes);
        return JSON.writeValueAsString(out);
    }

    private void fault(HttpExchange ex, int status, String code, String message) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("errorCode", code);
        out.put("errorMessage", message);
        send(ex, status, "application/json", JSON.writeValueAsString(out));
    }

    // ---------------------------------------------------------------- browser pages

    /** Login / account-link page: without credentials a form, with valid ones a session cookie and a redirect back. */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> params = Servers.params(ex);
        String user = params.get("username");
        String resumePath = params.getOrDefault("resumePath", "");
        if (user != null && params.getOrDefault("password", "").equals(data.getProperty("user." + user + ".password"))) {
            ex.getResponseHeaders().add("Set-Cookie", cookieName() + "=" + createSession(user) + "; Path=/");
            redirect(ex, hostUrl(resumePath));
            return;
        }
        StringBuilder form = new StringBuilder("<html><body><h1>Sign on</h1>");
        if (user != null) {
            form.append("<p>Wrong username or password.</p>");
        }
        form.append("<form method=\"get\" action=\"").append(ex.getRequestURI().getPath()).append("\">");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
                form.append("<input type=\"hidden\" name=\"").append(Servers.html(e.getKey())).append("\" value=\"").append(Servers.html(e.getValue())).append("\">");
            }
        }
        form.append("User <input name=\"username\"> Password <input type=\"password\" name=\"password\"> <input type=\"submit\"></form></body></html>");
        send(ex, 200, "text/html; charset=utf-8", form.toString());
    }

    /** Cookie provider: sets (value given, Base64-encoded again), clears (action=logout) or keeps the cookie, then returns to the target. */
    private void provider(HttpExchange ex) throws IOException {
        Map<String, String> params = Servers.params(ex);
        String target = params.get(data.getProperty("provider.target", "TARGET"));
        if (target == null) {
            send(ex, 400, "text/plain", "missing target parameter");
            return;
        }
        if ("logout".equals(params.get("action"))) {
            ex.getResponseHeaders().add("Set-Cookie", cookieName() + "=" + data.getProperty("cookie.loggedout", "LOGGEDOFF") + "; Path=/");
        } else if (params.get(cookieName()) != null) {
            String token = Base64.getEncoder().encodeToString(params.get(cookieName()).getBytes(StandardCharsets.ISO_8859_1));
            ex.getResponseHeaders().add("Set-Cookie", cookieName() + "=" + token + "; Path=/");
        }
        redirect(ex, hostUrl(target));
    }

    private void error(HttpExchange ex) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", "Error page\nerrorMessage=" + Servers.params(ex).get("errorMessage") + "\n");
    }

    /** Target application: lists query/form parameters and cookies, and decodes an OpenToken it finds. */
    private void app(HttpExchange ex) throws IOException {
        Map<String, String> params = Servers.params(ex);
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        StringBuilder out = new StringBuilder("Target application\n");
        params.forEach((k, v) -> out.append("param ").append(k).append('=').append(v).append('\n'));
        cookies.forEach((k, v) -> out.append("cookie ").append(k).append('=').append(decode(v)).append('\n'));
        String otkName = data.getProperty("opentoken.name", "opentoken");
        String otk = params.containsKey(otkName) ? params.get(otkName) : cookies.containsKey(otkName) ? decode(cookies.get(otkName)) : null;
        if (otk != null) {
            AgentConfiguration config = new AgentConfiguration(false);
            config.setPassword(data.getProperty("opentoken.password"));
            config.setUseVerboseErrorMessages(true);
            try {
                new Agent(config).readToken(otk).forEach((k, v) -> out.append("opentoken ").append(k).append('=').append(v).append('\n'));
            } catch (TokenException e) {
                out.append("opentoken invalid: ").append(e.getMessage()).append('\n');
            }
        }
        send(ex, 200, "text/plain; charset=utf-8", out.toString());
    }

    private String cookieName() {
        return data.getProperty("cookie.name", "SMSESSION");
    }

    /** A path relative to the host (the resumePath) is completed with the host's base URL. */
    private String hostUrl(String url) {
        return url.startsWith("/") ? data.getProperty("host.base", "http://127.0.0.1:9031") + url : url;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", "Redirect to " + location + "\n");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        Servers.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Usage: CoreBloxServer DATA.properties [PORT] (port default from the file's "port", else 9081). */
    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            data.load(in);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(data.getProperty("port", "9081"));
        CoreBloxServer server = start(data, port);
        System.out.println("CoreBlox stand-in on http://127.0.0.1:" + server.getPort());
    }
}

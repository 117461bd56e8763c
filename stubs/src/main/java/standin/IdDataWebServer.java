// Stand-in for the ID DataWeb identity-verification API (token, verify, trust device) and its device-profiling script, for 003_teltatec iddataweb.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Serves over HTTPS on 127.0.0.1 (key from stubs/conf/standin.p12):
 * POST /v1/token?grant_type=client_credentials (Basic client id/secret from the data file; expiring bearer tokens),
 * POST any path ending in "slverify" (bearer; the flat layout when the path contains "flat", else nested),
 * POST /v1/trustdevice (bearer and API key; records the device as trusted for the credential),
 * GET /fp/tags.js?session_id=S (the profiling script: ties session S to the browser's device),
 * GET /trusted (the recorded trusted devices, one "credential device" per line).
 * Decisions: "error.CREDENTIAL" answers 503 with that error code; else "decision.CREDENTIAL" or "defaultDecision",
 * where "obligation" becomes "allow" once the device was trusted for that credential. The device id is a hash of the
 * profiling browser's User-Agent, or of the session id when the session was never profiled.
 * Usage: java standin.IdDataWebServer PORT DATA.properties
 */
public class IdDataWebServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final HttpsServer server;
  private final Properties data;
  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private final Map<String, String> profiledSessions = new ConcurrentHashMap<>();
  private final Map<String, String[]> transactions = new ConcurrentHashMap<>();
  private final Set<String> trusted = ConcurrentHashMap.newKeySet();

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: IdDataWebServer PORT DATA.properties");
      System.exit(2);
    }
    IdDataWebServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("ID DataWeb stand-in on https://127.0.0.1:" + server.getPort());
  }

  public static IdDataWebServer start(int port, File dataFile) throws Exception {
    Properties data = new Properties();
    try (InputStream in = new FileInputStream(dataFile)) {
      data.load(in);
    }
    return new IdDataWebServer(port, data);
  }

  private IdDataWebServer(int port, Properties data) throws Exception {
    this.data = data;
    server = Servers.https(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public Set<String> trustedDevices() {
    return trusted;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String method = ex.getRequestMethod();
      if ("GET".equals(method) && path.equals("/fp/tags.js")) {
        profile(ex);
      } else if ("GET".equals(method) && path.equals("/trusted")) {
        send(ex, 200, "text/plain", String.join("\n", trusted) + "\n");
      } else if (!"POST".equals(method)) {
        error(ex, 405, "INVALID_SERVICE", "Method not allowed.");
      } else if (path.equals("/v1/token")) {
        token(ex);
      } else if (!tokenValid(ex)) {
        error(ex, 401, "AUTHORIZATION_FAILURE", "The access token is missing, unknown or expired.");
      } else if (path.endsWith("slverify")) {
        verify(ex, path.contains("flat"));
      } else if (path.equals("/v1/trustdevice")) {
        trustDevice(ex);
      } else {
        error(ex, 404, "INVALID_SERVICE", "Unknown service " + path + ".");
      }
    } catch (IOException | RuntimeException e) {
      error(ex, 400, "INVALID_INPUTS", "The request could not be read: " + e.getMessage());
    }
  }

  private void token(HttpExchange ex) throws IOException {
    if (!"client_credentials".equals(Servers.params(ex).get("grant_type"))) {
      error(ex, 400, "INVALID_INPUTS", "grant_type must be client_credentials.");
      return;
    }
    String basic = Servers.basic(ex);
    String[] creds = basic == null ? null : basic.split(":", 2);
    if (creds == null || creds.length != 2 || !creds[1].equals(data.getProperty("client." + creds[0]))) {
      error(ex, 401, "AUTHORIZATION_FAILURE", "Invalid client credentials.");
      return;
    }
    long lifetime = Long.parseLong(data.getProperty("tokenLifetimeSeconds", "3600"));
    String token = UUID.randomUUID().toString();
    tokens.put(token, System.currentTimeMillis() + lifetime * 1000);
    ObjectNode body = MAPPER.createObjectNode();
    body.put("access_token", token).put("token_type", "Bearer").put("expires_in", lifetime);
    json(ex, 200, body);
  }

  private boolean tokenValid(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Bearer ")) {
      return false;
    }
    Long expiresAt = tokens.get(auth.substring(7).trim());
    return expiresAt != null && expiresAt > System.currentTimeMillis();
  }

  private void verify(HttpExchange ex, boolean flat) throws IOException {
    JsonNode req = MAPPER.readTree(ex.getRequestBody());
    String credential = req.path("credential").asText("");
    String appId = req.path("appID").isMissingNode() ? null : req.path("appID").asText();
    String sessionId = null;
    List<JsonNode> others = new ArrayList<>();
    for (JsonNode attribute : req.path("userAttributes")) {
      if ("APSessionID".equals(attribute.path("attributeType").asText())) {
        sessionId = attribute.path("values").path("apSessionId").asText(null);
      } else {
        others.add(attribute);
      }
    }
    if (credential.isEmpty() || sessionId == null || sessionId.isEmpty()) {
      error(ex, 400, "INVALID_INPUTS", "credential and an APSessionID attribute are required.");
      return;
    }
    String errorCode = data.getProperty("error." + credential);
    if (errorCode != null) {
      error(ex, 503, errorCode, "The verification service is unavailable for credential " + credential + ".");
      return;
    }
    String device = profiledSessions.getOrDefault(sessionId, hash("session " + sessionId));
    String decision = data.getProperty("decision." + credential, data.getProperty("defaultDecision", "obligation"));
    if ("obligation".equals(decision) && trusted.contains(credential + " " + device)) {
      decision = "allow";
    }
    String txnId = UUID.randomUUID().toString();
    transactions.put(txnId, new String[] {credential, device});

    ObjectNode body = MAPPER.createObjectNode();
    if (flat) {
      body.put("endpoint$transaction$policyDecision", decision);
      body.put("endpoint$transaction$transaction_id", txnId);
      body.put("endpoint$transaction$credential", credential);
      body.put("endpoint$transaction$appID", appId);
      body.put("acquiredAttributes$FuzzyDeviceID$fuzzyDeviceID", device);
      for (JsonNode attribute : others) {
        attribute.path("values").fields().forEachRemaining(value -> body.set(
            "userAttributes$" + attribute.path("attributeType").asText() + "$" + value.getKey(), value.getValue()));
      }
    } else {
      body.put("policyDecision", decision);
      body.put("transaction_id", txnId);
      body.put("credential", credential);
      body.put("appID", appId);
      ObjectNode fuzzy = body.putArray("acquiredAttributes").addObject();
      fuzzy.put("attributeType", "FuzzyDeviceID");
      fuzzy.putObject("values").put("fuzzyDeviceID", device);
      body.putArray("userAttributes").addAll(others);
    }
    json(ex, 200, body);
  }

  private void trustDevice(HttpExchange ex) throws IOException {
    JsonNode req = MAPPER.readTree(ex.getRequestBody());
    if (!req.path("apikey").asText("").equals(data.getProperty("apikey"))) {
      error(ex, 401, "AUTHORIZATION_FAILURE", "Invalid API key.");
      return;
    }
    String asi = req.path("asi").asText("");
    String credential = req.path("credential").asText("");
    String device = null;
    for (JsonNode attribute : req.path("userAttributes")) {
      if ("FuzzyDeviceID".equals(attribute.path("attributeType").asText())) {
        device = attribute.path("values").path("fuzzyDeviceID").asText(null);
      }
    }
    String[] txn = transactions.get(asi);
    boolean ok = txn != null && txn[0].equals(credential) && txn[1].equals(device);
    if (ok) {
      trusted.add(credential + " " + device);
      System.out.println("trusted device " + device + " for " + credential);
    }
    ObjectNode body = MAPPER.createObjectNode();
    body.put("status", ok ? "success" : "failure").put("asi", asi);
    json(ex, 200, body);
  }

  private void profile(HttpExchange ex) throws IOException {
    String sessionId = Servers.params(ex).get("session_id");
    if (sessionId == null || sessionId.isEmpty()) {
      send(ex, 400, "application/javascript", "/* session_id is required */\n");
      return;
    }
    String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
    profiledSessions.put(sessionId, hash("agent " + agent));
    send(ex, 200, "application/javascript", "window.idwProfiled = \"" + sessionId.replace("\"", "") + "\";\n");
  }

  private static String hash(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder("fd-");
      for (int i = 0; i < 8; i++) {
        sb.append(String.format("%02x", digest[i]));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private void error(HttpExchange ex, int status, String code, String description) throws IOException {
    ObjectNode body = MAPPER.createObjectNode();
    body.put("errorCode", code).put("errorDescription", description);
    json(ex, status, body);
  }

  private void json(HttpExchange ex, int status, JsonNode body) throws IOException {
    send(ex, status, "application/json", MAPPER.writeValueAsString(body));
  }

  private void send(HttpExchange ex, int status, String type, String body) throws IOException {
    Servers.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    ex.close();
  }
}

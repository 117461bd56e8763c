// Stand-in for the iovation FraudForce fraud-check API and its blackbox collection script, for 003_teltatec iovation.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves over HTTP on 127.0.0.1:
 * POST /fraud/v1/subs/{subscriberId}/checks (Basic "subscriberId/account:passcode" checked against
 * "subscriber.ID = ACCOUNT:PASSCODE" in the data file; 401 otherwise),
 * GET /collect.js (the collection script: issues a blackbox and writes it into the page's blackbox field),
 * GET /blackbox (issues a blackbox as plain text).
 * The result is computed in this order: "error.account.CODE = STATUS" answers that HTTP status;
 * "result.account.CODE" or "result.ip.STATED_IP" give their result (A, D or R); a blank blackbox gives R,
 * a blackbox this stand-in issued gives A, any other gives R.
 * Usage: java standin.IovationServer PORT DATA.properties
 */
public class IovationServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final String CHECKS = "/checks";

  private final HttpServer server;
  private final Properties data;
  private final Set<String> issued = ConcurrentHashMap.newKeySet();
  private final AtomicLong trackingNumber = new AtomicLong(1000);
  private final SecureRandom random = new SecureRandom();

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: IovationServer PORT DATA.properties");
      System.exit(2);
    }
    IovationServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("iovation stand-in on http://127.0.0.1:" + server.getPort());
  }

  public static IovationServer start(int port, File dataFile) throws IOException {
    Properties data = new Properties();
    try (InputStream in = new FileInputStream(dataFile)) {
      data.load(in);
    }
    return new IovationServer(port, data);
  }

  private IovationServer(int port, Properties data) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Issues a blackbox as the collection script would. */
  public String issueBlackbox() {
    byte[] bytes = new byte[18];
    random.nextBytes(bytes);
    // A real FraudForce blackbox is built by iovation's collection script from device data; this
    // one is random bytes, and it counts as a known device only while this process holds it in
    // issued, so a restart turns earlier blackboxes into unknown ones that get R.
    String blackbox = "0400" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    issued.add(blackbox);
    return blackbox;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    if ("GET".equals(method) && path.equals("/collect.js")) {
      send(ex, 200, "application/javascript", "(function () {\n  var bb = \"" + issueBlackbox() + "\";\n"
          + "  var el = document.getElementById(window.io_bbout_element_id || \"ioBlackBox\");\n"
          + "  if (el) { el.value = bb; }\n})();\n");
    } else if ("GET".equals(method) && path.equals("/blackbox")) {
      send(ex, 200, "text/plain", issueBlackbox() + "\n");
    } else if ("POST".equals(method) && path.startsWith("/fraud/v1/subs/") && path.endsWith(CHECKS)) {
      check(ex, path.substring("/fraud/v1/subs/".length(), path.length() - CHECKS.length()));
    } else {
      message(ex, 404, "Not found: " + method + " " + path);
    }
  }

  private void check(HttpExchange ex, String subscriberId) throws IOException {
    String basic = Servers.basic(ex);
    String[] creds = basic == null ? null : basic.split(":", 2);
    String expected = data.getProperty("subscriber." + subscriberId);
    if (creds == null || creds.length != 2 || expected == null
        || !(subscriberId + "/" + expected).equals(creds[0] + ":" + creds[1])) {
      message(ex, 401, "Invalid subscriber credentials.");
      return;
    }
    JsonNode req;
    try {
      req = MAPPER.readTree(ex.getRequestBody());
    } catch (IOException e) {
      message(ex, 400, "The request body is not JSON.");
      return;
    }
    String account = req.path("accountCode").asText("");
    String blackbox = req.path("blackbox").asText("");
    String statedIp = req.path("statedIp").asText("");
    if (account.isEmpty() || req.path("type").asText("").isEmpty()) {
      message(ex, 400, "accountCode and type are required.");
      return;
    }
    String errorStatus = data.getProperty("error.account." + account);
    if (errorStatus != null) {
      message(ex, Integer.parseInt(errorStatus.trim()), "The fraud check failed for account " + account + ".");
      return;
    }
    boolean knownDevice = issued.contains(blackbox);
    String result;
    String reason;
    // The real service rates a transaction with its own device reputation and business rules; here
    // the result comes only from the data file's account and stated-IP rules and from whether this
    // process issued the blackbox.
    if (data.getProperty("result.account." + account) != null) {
      result = data.getProperty("result.account." + account).trim();
      reason = "Account rule";
    } else if (data.getProperty("result.ip." + statedIp) != null) {
      result = data.getProperty("result.ip." + statedIp).trim();
      reason = "Stated IP rule";
    } else if (blackbox.isEmpty()) {
      result = "R";
      reason = "No device information";
    } else {
      result = knownDevice ? "A" : "R";
      reason = knownDevice ? "Known device" : "Unknown device";
    }
    ObjectNode body = MAPPER.createObjectNode();
    body.put("id", UUID.randomUUID().toString());
    body.put("result", result);
    body.put("reason", reason);
    body.put("trackingNumber", trackingNumber.incrementAndGet());
    ObjectNode details = body.putObject("details");
    details.put("accountCode", account);
    details.put("statedIp", statedIp);
    details.put("type", req.path("type").asText());
    details.putObject("device").put("blackboxKnown", knownDevice);
    details.set("transactionInsight", req.path("transactionInsight"));
    send(ex, 200, "application/json", MAPPER.writeValueAsString(body));
  }

  private void message(HttpExchange ex, int status, String message) throws IOException {
    ObjectNode body = MAPPER.createObjectNode();
    body.put("message", message);
    send(ex, status, "application/json", MAPPER.writeValueAsString(body));
  }

  private void send(HttpExchange ex, int status, String type, String body) throws IOException {
    Servers.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    ex.close();
  }
}

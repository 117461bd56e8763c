// Stand-in for the SecurID authentication manager's MFA REST API (POST {base}/authn/initialize|verify|cancel),
// for 002_com.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rsa.authmgr.mfarest.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves over HTTP on 127.0.0.1 the three authentication calls of the MFA REST API under any base path.
 * Every request must carry the access key ("client-key" header) or a valid HMAC ("Authorization" and "x-auth-date",
 * see com.rsa.authmgr.mfarest.SecurityUtils) made with "accessId"/"accessKey" of the data file; else 401.
 * The data file (JSON) holds "users": name → {pin, tokencode, nextTokencode, mode, pinRules}, and default "pinRules"
 * {requirement, minLength, maxLength, alphabetic, numeric}. A passcode is PIN + tokencode (the tokencode alone while
 * the user has no PIN). Modes: NEXT_TOKENCODE (a good passcode is followed by a next-tokencode challenge),
 * NEWPIN (the user chooses a PIN under the rules), SYSTEM_PIN (a PIN is generated and confirmed); after a PIN is
 * set the user is challenged to sign on again. Modes and PINs change in memory only.
 * Usage: java standin.SecurIdServer PORT DATA.json [DELAY_MS]   (DELAY_MS: answer each call that late)
 */
public class SecurIdServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final HttpServer server;
  private final JsonNode data;
  private final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
  private final Map<String, Attempt> attempts = new ConcurrentHashMap<>();
  private volatile long delayMillis;

  /** One authentication attempt: the user, the method expected next and the last message ID sent. */
  private static class Attempt {
    final String id = UUID.randomUUID().toString();
    final String user;
    String expected = "SECURID";
    String lastMessageId;
    String generatedPin;

    Attempt(String user) {
      this.user = user;
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: SecurIdServer PORT DATA.json [DELAY_MS]");
      System.exit(2);
    }
    SecurIdServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    if (args.length > 2) {
      server.setDelay(Long.parseLong(args[2]));
    }
    System.out.println("SecurID stand-in on http://127.0.0.1:" + server.getPort() + "/mfa/v1_1");
  }

  public static SecurIdServer start(int port, File dataFile) throws IOException {
    return new SecurIdServer(port, MAPPER.readTree(dataFile));
  }

  private SecurIdServer(int port, JsonNode data) throws IOException {
    this.data = data;
    data.path("users").fields().forEachRemaining(e -> users.put(e.getKey(), ((ObjectNode) e.getValue()).deepCopy()));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Answer every later call this many milliseconds late (0 = at once). */
  public void setDelay(long delayMillis) {
    this.delayMillis = delayMillis;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      int split = path.lastIndexOf("/authn/");
      byte[] raw = exchange.getRequestBody().readAllBytes();
      if (delayMillis > 0) {
        Thread.sleep(delayMillis);
      }
      if (!"POST".equals(exchange.getRequestMethod()) || split < 0) {
        send(exchange, 404, MAPPER.createObjectNode().put("error", "no such call: " + path));
        return;
      }
      String body = new String(raw, StandardCharsets.UTF_8);
      if (!authorized(exchange, path.substring(0, split), body)) {
        send(exchange, 401, MAPPER.createObjectNode().put("error", "access key or HMAC not accepted"));
        return;
      }
      JsonNode request = MAPPER.readTree(body);
      String call = path.substring(split + "/authn/".length());
      ObjectNode response = call.equals("initialize") ? initialize(request)
          : call.equals("verify") ? verify(request) : call.equals("cancel") ? cancel(request) : null;
      if (response == null) {
        send(exchange, 404, MAPPER.createObjectNode().put("error", "no such call: " + path));
        return;
      }
      System.out.println(call + " -> " + response.path("attemptResponseCode").asText());
      send(exchange, 200, response);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      send(exchange, 400, MAPPER.createObjectNode().put("error", String.valueOf(e)));
    } finally {
      exchange.close();
    }
  }

  private boolean authorized(HttpExchange exchange, String basePath, String body) throws Exception {
    String accessKey = data.path("accessKey").asText();
    String authorization = exchange.getRequestHeaders().getFirst(SecurityUtils.HMAC_HEADER);
    if (authorization == null) {
      return accessKey.equals(exchange.getRequestHeaders().getFirst(SecurityUtils.KEY_HEADER));
    }
    String date = exchange.getRequestHeaders().getFirst(SecurityUtils.DATE_HEADER);
    String accessId = data.path("accessId").asText();
    String expected = SecurityUtils.HMAC_SCHEME + accessId + ":" + SecurityUtils.sign(
        accessKey.getBytes(StandardCharsets.UTF_8),
        SecurityUtils.stringToSign(exchange.getRequestMethod(), basePath, date == null ? "" : date, accessId, body));
    return expected.equals(authorization);
  }

  private ObjectNode initialize(JsonNode request) {
    // The request's authnAttemptTimeout is ignored, so an attempt stays in the map without a time
    // limit until success, failure or cancel ends it.
    Attempt attempt = new Attempt(request.path("subjectName").asText());
    attempts.put(attempt.id, attempt);
    return challenge(attempt, request, null);
  }

  private ObjectNode verify(JsonNode request) {
    JsonNode context = request.path("context");
    Attempt attempt = attempts.get(context.path("authnAttemptId").asText());
    if (attempt == null || !context.path("inResponseTo").asText().equals(attempt.lastMessageId)) {
      return response(attempt, request, "ERROR", "UNKNOWN_ATTEMPT_OR_MESSAGE");
    }
    JsonNode credential = request.path("subjectCredentials").path(0);
    String method = credential.path("methodId").asText();
    String value = credential.path("collectedInputs").path(0).path("value").asText();
    ObjectNode user = users.get(attempt.user);
    if (user == null || !method.equals(attempt.expected)) {
      return fail(attempt, request, method);
    }
    String mode = user.path("mode").asText("");
    switch (method) {
      case "SECURID":
        // The tokencode is a fixed value from the data file and is accepted again in every later
        // attempt, whereas a real SecurID token shows a new code every minute.
        if (!value.equals(user.path("pin").asText("") + user.path("tokencode").asText())) {
          return fail(attempt, request, method);
        }
        if ("NEXT_TOKENCODE".equals(mode)) {
          attempt.expected = "SECURID_NEXT_TOKENCODE";
        } else if ("NEWPIN".equals(mode)) {
          attempt.expected = "SECURID_NEWPIN";
        } else if ("SYSTEM_PIN".equals(mode)) {
          attempt.expected = "SECURID_SYSTEM_GENERATED_PIN";
          attempt.generatedPin = generatePin(rules(user));
        } else {
          return success(attempt, request, method);
        }
        return challenge(attempt, request, null);
      case "SECURID_NEXT_TOKENCODE":
        if (!value.equals(user.path("nextTokencode").asText())) {
          return fail(attempt, request, method);
        }
        user.remove("mode");
        return success(attempt, request, method);
      case "SECURID_NEWPIN":
      case "SECURID_SYSTEM_GENERATED_PIN":
        boolean good = method.equals("SECURID_NEWPIN") ? pinFollowsRules(value, rules(user))
            : value.equals(attempt.generatedPin);
        if (!good) {
          return fail(attempt, request, method);
        }
        user.put("pin", value);
        user.remove("mode");
        attempt.expected = "SECURID";
        return challenge(attempt, request, method);
      default:
        return fail(attempt, request, method);
    }
  }

  private ObjectNode cancel(JsonNode request) {
    Attempt attempt = attempts.remove(request.path("authnAttemptId").asText());
    return response(attempt, request, attempt == null ? "ERROR" : "FAIL",
        attempt == null ? "UNKNOWN_ATTEMPT" : request.path("reason").asText("USER_ACTION"));
  }

  private ObjectNode success(Attempt attempt, JsonNode request, String method) {
    attempts.remove(attempt.id);
    ObjectNode response = response(attempt, request, "SUCCESS", "CREDENTIAL_VERIFIED");
    addResult(response, method, "SUCCESS");
    return response;
  }

  private ObjectNode fail(Attempt attempt, JsonNode request, String method) {
    attempts.remove(attempt.id);
    ObjectNode response = response(attempt, request, "FAIL", "VERIFY_ERROR");
    addResult(response, method, "FAIL");
    return response;
  }

  /** A CHALLENGE for the attempt's expected method; validated names the method just completed, if any. */
  private ObjectNode challenge(Attempt attempt, JsonNode request, String validated) {
    ObjectNode response = response(attempt, request, "CHALLENGE", "AUTHENTICATION_REQUIRED");
    if (validated != null) {
      addResult(response, validated, "SUCCESS");
    }
    ObjectNode version = response.putObject("challengeMethods").putArray("challenges").addObject()
        .put("methodSetId", "1").putArray("requiredMethods").addObject()
        .put("methodId", attempt.expected).putArray("versions").addObject();
    ArrayNode attributes = version.putArray("methodAttributes");
    ObjectNode prompt = version.putObject("prompt");
    ObjectNode user = users.get(attempt.user);
    if (attempt.expected.equals("SECURID_NEWPIN") || attempt.expected.equals("SECURID_SYSTEM_GENERATED_PIN")) {
      JsonNode rules = rules(user);
      prompt.put("minLength", rules.path("minLength").asInt()).put("maxLength", rules.path("maxLength").asInt());
      attributes.addObject().put("name", "PIN_REQUIREMENT").put("value", rules.path("requirement").asText());
      attributes.addObject().put("name", "PIN_ALPHABETIC_CHAR_COUNT").put("value", rules.path("alphabetic").asText("0"));
      attributes.addObject().put("name", "PIN_NUMERIC_CHAR_COUNT").put("value", rules.path("numeric").asText("0"));
    }
    if (attempt.generatedPin != null && attempt.expected.equals("SECURID_SYSTEM_GENERATED_PIN")) {
      attributes.addObject().put("name", "SYSTEM_GENERATED_PIN").put("value", attempt.generatedPin);
      prompt.putArray("promptArgs").add(attempt.generatedPin);
    }
    prompt.put("promptResourceId", attempt.expected);
    return response;
  }

  private ObjectNode response(Attempt attempt, JsonNode request, String code, String reason) {
    ObjectNode response = MAPPER.createObjectNode();
    String messageId = UUID.randomUUID().toString();
    response.putObject("context")
        .put("authnAttemptId", attempt == null ? null : attempt.id)
        .put("messageId", messageId)
        .put("inResponseTo", request.path("context").path("messageId").asText(null));
    if (attempt != null) {
      attempt.lastMessageId = messageId;
    }
    response.putArray("credentialValidationResults");
    response.put("attemptResponseCode", code).put("attemptReasonCode", reason);
    return response;
  }

  private static void addResult(ObjectNode response, String method, String code) {
    ((ArrayNode) response.get("credentialValidationResults")).addObject()
        .put("methodId", method).put("methodResponseCode", code);
  }

  private JsonNode rules(ObjectNode user) {
    return user.has("pinRules") ? user.get("pinRules") : data.path("pinRules");
  }

  private static boolean pinFollowsRules(String pin, JsonNode rules) {
    if (pin.length() < rules.path("minLength").asInt() || pin.length() > rules.path("maxLength").asInt()) {
      return false;
    }
    long letters = pin.chars().filter(Character::isLetter).count();
    long digits = pin.chars().filter(Character::isDigit).count();
    if (letters + digits != pin.length()) {
      return false;
    }
    switch (rules.path("requirement").asText()) {
      case "REQUIRE_NUMERIC_ONLY":
        return letters == 0;
      case "REQUIRE_ALPHABETIC_ONLY":
        return digits == 0;
      default:
        return letters >= rules.path("alphabetic").asInt() && digits >= rules.path("numeric").asInt();
    }
  }

  private static String generatePin(JsonNode rules) {
    boolean letters = "REQUIRE_ALPHABETIC_ONLY".equals(rules.path("requirement").asText());
    StringBuilder pin = new StringBuilder();
    while (pin.length() < Math.max(rules.path("minLength").asInt(), 4)) {
      pin.append(letters ? (char) ('a' + RANDOM.nextInt(26)) : (char) ('0' + RANDOM.nextInt(10)));
    }
    return pin.toString();
  }

  private static void send(HttpExchange exchange, int status, ObjectNode body) throws IOException {
    Servers.send(exchange, status, "application/json", MAPPER.writeValueAsBytes(body));
  }
}

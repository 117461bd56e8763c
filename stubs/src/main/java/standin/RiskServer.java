// Stands in for the cloud risk service that the risk adapter (003_teltatec, package
// pingoneriskmanagement) calls: the region's token endpoint (POST https://auth.<region>/{env}/as/token,
// client credentials with Basic auth) and its risk API (https://api.<region>/v1/environments/{env}/
// riskEvaluations, riskEvaluations/{id}, riskEvaluations/{id}/event, riskPolicySets). One server
// answers both host names over TLS (stubs/conf/standin.p12); stubs/conf/hosts maps them here.
// Its environment, clients, policy sets and level rules come from a properties file
// (e.g. stubs/conf/risk-data.properties); evaluations are kept in memory.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class RiskServer {

  private static final Pattern TOKEN_PATH = Pattern.compile("/([^/]+)/as/token");
  private static final Pattern API_PATH =
      Pattern.compile("/v1/environments/([^/]+)/(riskEvaluations|riskPolicySets)(?:/([^/]+))?(/event)?");

  private final ObjectMapper mapper = new ObjectMapper();
  private final String environment;
  private final Map<String, String> clients = new TreeMap<>();
  private final Map<String, String> policies = new TreeMap<>();
  private final String defaultPolicy;
  private final List<String[]> rules = new ArrayList<>();
  private final String defaultLevel;
  private final long tokenLifetime;
  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private final Map<String, ObjectNode> evaluations = new ConcurrentHashMap<>();
  private final HttpsServer server;

  /**
   * Reads the data file and starts serving on 127.0.0.1:port (port 0 = a free port), with TLS
   * from stubs/conf/standin.p12.
   */
  public RiskServer(Path dataFile, int port) throws Exception {
    Properties data = new Properties();
    try (InputStream in = Files.newInputStream(dataFile)) {
      data.load(in);
    }
    environment = data.getProperty("environment");
    defaultPolicy = data.getProperty("default.policy");
    defaultLevel = data.getProperty("default.level", "LOW");
    tokenLifetime = Long.parseLong(data.getProperty("token.lifetime", "3600"));
    Map<Integer, String[]> numberedRules = new TreeMap<>();
    for (String name : data.stringPropertyNames()) {
      String value = data.getProperty(name).trim();
      if (name.startsWith("client.")) {
        clients.put(name.substring(7), value);
      } else if (name.startsWith("policy.")) {
        policies.put(name.substring(7), value);
      } else if (name.startsWith("rule.")) {
        numberedRules.put(Integer.parseInt(name.substring(5)), value.split("\\s+"));
      }
    }
    rules.addAll(numberedRules.values());

    server = Servers.https(new InetSocketAddress("127.0.0.1", port));
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The stored evaluations by id, each with its event as last put. */
  public Map<String, ObjectNode> evaluations() {
    return evaluations;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      Matcher token = TOKEN_PATH.matcher(path);
      Matcher api = API_PATH.matcher(path);
      if (token.matches() && "POST".equals(exchange.getRequestMethod())) {
        token(exchange, token.group(1));
      } else if (api.matches()) {
        api(exchange, api.group(1), api.group(2), api.group(3), api.group(4) != null);
      } else {
        apiError(exchange, 404, "NOT_FOUND", "No resource at " + path);
      }
    } catch (IOException | RuntimeException e) {
      apiError(exchange, 400, "INVALID_REQUEST", String.valueOf(e.getMessage()));
    } finally {
      exchange.close();
    }
  }

  private void token(HttpExchange exchange, String env) throws IOException {
    String clientId = null;
    String secret = null;
    String basic = Servers.basic(exchange);
    if (basic != null) {
      String[] pair = basic.split(":", 2);
      clientId = pair[0];
      secret = pair.length > 1 ? pair[1] : null;
    }
    if (!env.equals(environment)) {
      tokenError(exchange, 404, "invalid_request", "Unknown environment " + env);
    } else if (clientId == null || secret == null || !secret.equals(clients.get(clientId))) {
      tokenError(exchange, 401, "invalid_client", "Client authentication failed");
    } else if (!"client_credentials".equals(Servers.params(exchange).get("grant_type"))) {
      tokenError(exchange, 400, "unsupported_grant_type", "Only client_credentials is supported");
    } else {
      String accessToken = UUID.randomUUID().toString();
      tokens.put(accessToken, Instant.now().getEpochSecond() + tokenLifetime);
      ObjectNode response = mapper.createObjectNode();
      response.put("access_token", accessToken);
      response.put("token_type", "Bearer");
      response.put("expires_in", tokenLifetime);
      send(exchange, 200, response);
    }
  }

  private void api(HttpExchange exchange, String env, String collection, String id, boolean event)
      throws IOException {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    Long expiry = authorization != null && authorization.startsWith("Bearer ")
        ? tokens.get(authorization.substring(7).trim()) : null;
    if (!env.equals(environment)) {
      apiError(exchange, 404, "NOT_FOUND", "Unknown environment " + env);
      return;
    }
    if (expiry == null || expiry < Instant.now().getEpochSecond()) {
      apiError(exchange, 401, "ACCESS_FAILED", "The access token is missing, unknown or expired");
      return;
    }
    String method = exchange.getRequestMethod();
    if (collection.equals("riskPolicySets") && id == null && method.equals("GET")) {
      ArrayNode list = mapper.createArrayNode();
      policies.forEach((policyId, name) -> list.addObject()
          .put("id", policyId).put("name", name).put("default", policyId.equals(defaultPolicy)));
      ObjectNode response = mapper.createObjectNode();
      response.putObject("_embedded").set("riskPolicySets", list);
      response.put("count", list.size());
      send(exchange, 200, response);
    } else if (collection.equals("riskEvaluations") && id == null && method.equals("POST")) {
      evaluate(exchange, mapper.readTree(exchange.getRequestBody()));
    } else if (collection.equals("riskEvaluations") && id != null && evaluations.get(id) == null) {
      apiError(exchange, 404, "NOT_FOUND", "Unknown risk evaluation " + id);
    } else if (collection.equals("riskEvaluations") && id != null && !event && method.equals("GET")) {
      send(exchange, 200, evaluations.get(id));
    } else if (collection.equals("riskEvaluations") && id != null && event && method.equals("PUT")) {
      JsonNode newEvent = mapper.readTree(exchange.getRequestBody());
      String status = newEvent.path("completionStatus").asText();
      if (!status.equals("SUCCESS") && !status.equals("FAILED")) {
        apiError(exchange, 400, "INVALID_DATA", "completionStatus must be SUCCESS or FAILED");
        return;
      }
      ObjectNode evaluation = evaluations.get(id);
      evaluation.set("event", newEvent);
      evaluation.put("updatedAt", Instant.now().toString());
      System.out.println("risk evaluation " + id + ": completionStatus=" + status);
      send(exchange, 200, evaluation);
    } else {
      apiError(exchange, 405, "METHOD_NOT_ALLOWED", method + " is not supported here");
    }
  }

  private void evaluate(HttpExchange exchange, JsonNode request) throws IOException {
    JsonNode event = request.path("event");
    if (!event.isObject() || event.path("user").path("id").asText().isEmpty()) {
      apiError(exchange, 400, "INVALID_DATA", "event.user.id is required");
      return;
    }
    String policyId = request.path("riskPolicySet").path("id").asText(defaultPolicy);
    if (!policies.containsKey(policyId)) {
      apiError(exchange, 400, "INVALID_DATA", "Unknown risk policy set " + policyId);
      return;
    }
    String[] rule = firstMatchingRule(event);
    // The real service derives the level from its own risk predicates and the chosen policy set;
    // here it comes only from the first data-file rule that matches the event, else default.level,
    // and the policy set affects nothing but the echoed id and name.
    String level = rule != null ? rule[2] : defaultLevel;

    ObjectNode evaluation = mapper.createObjectNode();
    String id = UUID.randomUUID().toString();
    evaluation.put("id", id);
    evaluation.putObject("environment").put("id", environment);
    evaluation.put("createdAt", Instant.now().toString());
    evaluation.putObject("riskPolicySet").put("id", policyId).put("name", policies.get(policyId));
    if (!level.equals("NONE")) {
      evaluation.putObject("result")
          .put("level", level)
          .put("value", rule != null && rule.length > 3 ? rule[3] : level)
          .put("type", "VALUE");
    }
    evaluation.putObject("details").put("rule", rule != null ? rule[0] + " " + rule[1] : "default");
    evaluation.set("event", event);
    evaluations.put(id, evaluation);
    System.out.println("risk evaluation " + id + ": user=" + event.path("user").path("id").asText()
        + " ip=" + event.path("ip").asText() + " level=" + level);
    send(exchange, 201, evaluation);
  }

  /** Rules are "field glob LEVEL [value]"; fields: user, ip, group, userAgent, profile. */
  private String[] firstMatchingRule(JsonNode event) {
    for (String[] rule : rules) {
      String glob = rule[1];
      boolean matches;
      switch (rule[0]) {
        case "user":
          matches = globMatches(glob, event.path("user").path("id").asText());
          break;
        case "ip":
          matches = globMatches(glob, event.path("ip").asText());
          break;
        case "group":
          matches = false;
          for (JsonNode group : event.path("user").path("groups")) {
            matches |= globMatches(glob, group.path("name").asText());
          }
          break;
        case "userAgent":
          matches = globMatches(glob, event.path("browser").path("userAgent").asText());
          break;
        case "profile":
          matches = glob.equals(event.path("browser").isObject() ? "present" : "absent");
          break;
        default:
          matches = false;
      }
      if (matches) {
        return rule;
      }
    }
    return null;
  }

  private static boolean globMatches(String glob, String value) {
    return value.matches(("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q"));
  }

  private void tokenError(HttpExchange exchange, int status, String error, String description)
      throws IOException {
    ObjectNode body = mapper.createObjectNode();
    body.put("error", error);
    body.put("error_description", description);
    send(exchange, status, body);
  }

  private void apiError(HttpExchange exchange, int status, String code, String message)
      throws IOException {
    ObjectNode body = mapper.createObjectNode();
    body.put("id", UUID.randomUUID().toString());
    body.put("code", code);
    body.put("message", message);
    send(exchange, status, body);
  }

  private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
    Servers.send(exchange, status, "application/json", mapper.writeValueAsBytes(body));
  }

  /** Usage: RiskServer DATA_FILE [PORT] — TLS with stubs/conf/standin.p12 (password changeit). */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: RiskServer DATA_FILE [PORT]");
      System.exit(2);
    }
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
    RiskServer server = new RiskServer(Paths.get(args[0]), port);
    System.out.println("RiskServer listening on 127.0.0.1:" + server.getPort());
  }
}

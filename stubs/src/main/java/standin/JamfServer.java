// Stand-in for the Jamf Pro device-management server (token API and Classic API device lookups), for 005_jamf.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Serves over HTTPS on 127.0.0.1 (key from stubs/conf/standin.p12):
 * POST /api/v1/auth/token (Basic auth against the API client in the data file; returns token and expiry) and
 * GET /JSSResource/{computers|mobiledevices}/{id|macaddress|serialnumber|udid}/{value} (Bearer token; 404 when unknown).
 * The data file (JSON) holds "client" {id, secret}, "tokenLifetimeSeconds", and the "computers" and "mobiledevices"
 * records; each record is returned wrapped as {"computer": record} or {"mobile_device": record} and is found by the
 * "general" fields id, serial_number, udid, mac_address / wifi_mac_address.
 * Usage: java standin.JamfServer PORT DATA.json
 */
public class JamfServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final HttpsServer server;
  private final JsonNode data;
  private final Map<String, Instant> tokens = new ConcurrentHashMap<>();
  private final AtomicInteger tokensIssued = new AtomicInteger();

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: JamfServer PORT DATA.json");
      System.exit(2);
    }
    JamfServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Jamf stand-in on https://127.0.0.1:" + server.getPort());
  }

  public static JamfServer start(int port, File dataFile) throws Exception {
    return new JamfServer(port, MAPPER.readTree(dataFile));
  }

  private JamfServer(int port, JsonNode data) throws Exception {
    this.data = data;
    server = Servers.https(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    server.createContext("/api/v1/auth/token", this::token);
    server.createContext("/JSSResource/", this::device);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Number of tokens handed out since start. */
  public int getTokensIssued() {
    return tokensIssued.get();
  }

  public void stop() {
    server.stop(0);
  }

  private void token(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      send(exchange, 405, error("Method not allowed"));
      return;
    }
    String expected = data.path("client").path("id").asText() + ":" + data.path("client").path("secret").asText();
    String given;
    try {
      given = Servers.basic(exchange);
    } catch (IllegalArgumentException e) {
      given = null;
    }
    if (!expected.equals(given)) {
      send(exchange, 401, error("Unauthorized"));
      return;
    }
    String token = UUID.randomUUID().toString();
    Instant expires = Instant.now().plusSeconds(data.path("tokenLifetimeSeconds").asLong(1800));
    tokens.put(token, expires);
    tokensIssued.incrementAndGet();
    ObjectNode body = MAPPER.createObjectNode();
    body.put("token", token);
    body.put("expires", expires.toString());
    send(exchange, 200, body);
  }

  private void device(HttpExchange exchange) throws IOException {
    if (!"GET".equals(exchange.getRequestMethod())) {
      send(exchange, 405, error("Method not allowed"));
      return;
    }
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    Instant expires = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
    if (expires == null || Instant.now().isAfter(expires)) {
      send(exchange, 401, error("Unauthorized"));
      return;
    }
    // /JSSResource/{type}/{field}/{value}
    String[] parts = exchange.getRequestURI().getPath().split("/", 5);
    if (parts.length < 5 || parts[4].isEmpty()) {
      send(exchange, 404, error("Not Found"));
      return;
    }
    String type = parts[2];
    String wrapper = "computers".equals(type) ? "computer" : "mobiledevices".equals(type) ? "mobile_device" : null;
    String[] keys;
    switch (parts[3]) {
      case "id":
        keys = new String[] {"id"};
        break;
      case "serialnumber":
        keys = new String[] {"serial_number"};
        break;
      case "udid":
        keys = new String[] {"udid"};
        break;
      case "macaddress":
        keys = new String[] {"mac_address", "wifi_mac_address"};
        break;
      default:
        keys = null;
    }
    if (wrapper == null || keys == null) {
      send(exchange, 404, error("Not Found"));
      return;
    }
    for (JsonNode record : data.path(type)) {
      for (String key : keys) {
        JsonNode value = record.path("general").path(key);
        if (!value.isMissingNode() && value.asText().equalsIgnoreCase(parts[4])) {
          // The Classic API answers in XML unless the client asks for JSON with an Accept header;
          // this stub ignores Accept and always sends the JSON wrapper.
          ObjectNode body = MAPPER.createObjectNode();
          body.set(wrapper, record);
          send(exchange, 200, body);
          return;
        }
      }
    }
    send(exchange, 404, error("Not Found"));
  }

  private static JsonNode error(String message) {
    return MAPPER.createObjectNode().put("error", message);
  }

  private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
    Servers.send(exchange, status, "application/json", MAPPER.writeValueAsBytes(body));
  }
}

/*
 * Runs the risk adapter end to end against one shared RiskServer, which is started once from a
 * generated properties file of client secrets, policies and risk rules. Each test starts a Host
 * with the adapter and a config from config(client), then drives /idp/authn over HTTP. It reads
 * the host's reply, whose first line is a status and whose later lines are name=value pairs. It
 * also inspects what the server recorded through server.evaluations(), keyed by the evaluation id
 * that the response mapping /id copies into the reply. One test stops the shared server and
 * restarts it in finally, so the other tests, in any order, find it running.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.RiskServer;

/**
 * The risk adapter as the host runner joins it, against standin.RiskServer on the Region's https
 * URLs (stubs/conf/hosts, stubs/conf/standin.p12). Each test uses its own client id, because the
 * adapter caches tokens per client id for the whole JVM.
 */
class PingOneRiskManagementIdpAdapterTest {

  /**
   * Passed to Host by class name, so every start, validate and action call loads this adapter.
   */
  private static final String ADAPTER = PingOneRiskManagementIdpAdapter.class.getName();
  /**
   * Device profile JSON. The form and cookie paths send it base64-encoded, and the JSON API sends
   * it raw. Its userAgent is checked in the evaluation the server records.
   */
  private static final String PROFILE = "{\"userAgent\":\"Mozilla/5.0\",\"language\":\"en\","
      + "\"screenResolution\":[1920,1080],\"timezone\":\"Europe/Berlin\"}";

  @TempDir
  static Path dir;
  /**
   * Kept so startServer can build a new server from the same file after
   * serviceDownUsesTheFailureMode stops it.
   */
  private static Path data;
  private static RiskServer server;

  @BeforeAll
  static void startRiskServer() throws Exception {
    data = dir.resolve("risk-data.properties");
    // Each client id gets the secret "<id>-secret", the same value config(client) sends. For
    // example, "form" pairs with "form-secret". A test that uses an id missing from this list
    // would fail authentication.
    StringBuilder clients = new StringBuilder();
    for (String client : List.of("actions", "bad", "form", "api", "cookies", "none", "off", "down",
        "undecided", "fail")) {
      clients.append("client.").append(client).append(" = ").append(client).append("-secret\n");
    }
    // Rules give user undecided NONE, group contractors HIGH and a missing profile MEDIUM;
    // anything else is LOW. A profile with no group gives LOW, and no profile gives MEDIUM.
    Files.writeString(data, clients + "environment = env1\npolicy.p1 = Default\npolicy.p2 = Strict\n"
        + "default.policy = p1\nrule.1 = user undecided NONE\nrule.2 = group contractors HIGH\n"
        + "rule.3 = profile absent MEDIUM\ndefault.level = LOW\n");
    startServer();
  }

  private static void startServer() throws Exception {
    server = new RiskServer(data, 443);
  }

  @AfterAll
  static void stopRiskServer() {
    server.stop();
  }

  /**
   * Policy p2 maps to the name "Strict", so the "policy" mapping and the connection test both
   * report Strict. memberOf is sent to the server as groups, and /id becomes evaluationId, which
   * completionStatus needs to find the recorded evaluation.
   */
  private static Properties config(String client) {
    Properties config = new Properties();
    config.setProperty("Environment ID", "env1");
    config.setProperty("Region", "na");
    config.setProperty("PingFederate Connection Client ID", client);
    config.setProperty("PingFederate Connection Client Secret", client + "-secret");
    config.setProperty("Risk Policy ID", "p2");
    config.setProperty("Proxy Settings", "No Proxy");
    config.setProperty("Additional User Attributes (optional).1.Incoming Attribute Name", "memberOf");
    config.setProperty("Additional User Attributes (optional).1.PingOne Risk Management Attribute", "groups");
    config.setProperty("PingOne Risk API Response Mappings (optional).1.Local Attribute", "evaluationId");
    config.setProperty("PingOne Risk API Response Mappings (optional).1.PingOne Risk API Attribute Mapping", "/id");
    config.setProperty("PingOne Risk API Response Mappings (optional).2.Local Attribute", "policy");
    config.setProperty("PingOne Risk API Response Mappings (optional).2.PingOne Risk API Attribute Mapping",
        "/riskPolicySet/name");
    return config;
  }

  /** A browser: keeps the runner's session cookie. */
  private static final class Browser {
    /**
     * The CookieManager keeps the runner's session cookie, so the second request of the form and
     * JSON flows continues the session that the first request opened with in.userid.
     */
    final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    final Host host;

    Browser(Properties config) throws Exception {
      host = Host.start(ADAPTER, config, 0);
    }

    /**
     * Sends the request synchronously and reads the body as a String. The caller builds the
     * request with request(query) and can add headers or a POST body first.
     */
    HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
      return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The query is appended as given, so callers pass a string that starts with "?", or "" for a
     * plain POST.
     */
    HttpRequest.Builder request(String query) {
      return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn" + query));
    }
  }

  /**
   * Uses the standard Base64 alphabet with padding over UTF-8 bytes, the encoding the form field
   * and the cookies carry.
   */
  private static String base64(String json) {
    return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Returns the text after "name=" on the first line that starts with it, or null if no line does.
   * For example, "riskLevel=LOW" gives "LOW". The "=" in the prefix keeps "riskLevel" from
   * matching a longer name.
   */
  private static String line(String body, String name) {
    return body.lines().filter(l -> l.startsWith(name + "=")).map(l -> l.substring(name.length() + 1))
        .findFirst().orElse(null);
  }

  /**
   * Requires an evaluationId line in the body. It looks up that evaluation on the server and
   * returns the event.completionStatus that the adapter fed back; a missing path yields "".
   */
  private String completionStatus(String body) {
    return server.evaluations().get(line(body, "evaluationId")).path("event").path("completionStatus").asText();
  }

  @Test
  void adminFormValidators() throws Exception {
    // The base config must pass validation with no messages, so each later case isolates its own
    // errors.
    assertTrue(Host.validate(ADAPTER, config("actions")).isEmpty());

    Properties proxy = config("actions");
    // Custom proxy mode with neither host nor port gives exactly this one message.
    proxy.setProperty("Proxy Settings", "Custom");
    assertEquals(List.of("'Custom Proxy Host' and 'Custom Proxy Port' are required if the proxy mode is 'Custom'."),
        Host.validate(ADAPTER, proxy));
    // Port 70000 is above 65535, and the host is still missing, so only "at least one" error is
    // asserted.
    proxy.setProperty("Custom Proxy Port", "70000");
    assertTrue(Host.validate(ADAPTER, proxy).size() >= 1);

    Properties fallback = config("actions");
    // A fallback value made only of blanks counts as missing.
    fallback.setProperty("Fallback Policy Decision Value", " ");
    assertTrue(Host.validate(ADAPTER, fallback).get(0).startsWith("Fallback Policy Decision Value is required"));

    // Row 2 repeats the target attribute "groups" of its own row, and response row 3 repeats the
    // local attribute "policy" of row 2. Both timeouts are non-numeric. The messages are joined so
    // each can be checked with contains.
    Properties rows = config("actions");
    rows.setProperty("Additional User Attributes (optional).2.Incoming Attribute Name", "groups");
    rows.setProperty("Additional User Attributes (optional).2.PingOne Risk Management Attribute", "groups");
    rows.setProperty("PingOne Risk API Response Mappings (optional).3.Local Attribute", "policy");
    rows.setProperty("PingOne Risk API Response Mappings (optional).3.PingOne Risk API Attribute Mapping", "id");
    rows.setProperty("API Request Timeout", "soon");
    rows.setProperty("Device Profiling Timeout", "later");
    String errors = String.join("\n", Host.validate(ADAPTER, rows));
    assertTrue(errors.contains("Each 'PingOne Risk Management Attribute' may only be defined once."), errors);
    assertTrue(errors.contains("Local attributes must be unique."), errors);
    assertTrue(errors.contains("API Request Timeout"), errors);
    assertTrue(errors.contains("Device Profiling Timeout"), errors);
  }

  @Test
  void actions() throws Exception {
    // The expected connection message ends with a space and names the policy that p2 resolves to.
    assertEquals("Connection was successful. Risk policy \"Strict\" will be used for risk evaluation. ",
        Host.action(ADAPTER, config("actions"), "Test PingOne Risk Management connection"));
    // The policy list gives each policy as "name" - "id" on its own line.
    String policies = Host.action(ADAPTER, config("actions"), "Get risk policies");
    assertTrue(policies.contains("\"Default\" - \"p1\"\n") && policies.contains("\"Strict\" - \"p2\"\n"), policies);

    // Client "bad" is in the data file, but the wrong secret makes the server answer 401, which
    // the action reports with this fixed text.
    Properties bad = config("bad");
    bad.setProperty("PingFederate Connection Client Secret", "wrong");
    assertEquals("Connection was unsuccessful. PingOne Risk Management returned HTTP status 401 Unauthorized. "
        + "Please check the values of the 'Environment ID', 'PingFederate Connection Client ID', "
        + "'PingFederate Connection Client Secret', and 'Region' fields.",
        Host.action(ADAPTER, bad, "Test PingOne Risk Management connection"));
  }

  @Test
  void browserProfileIsEvaluatedAndSuccessFedBack() throws Exception {
    Browser browser = new Browser(config("form"));
    try {
      // A first GET with only the user id returns the profiling page, which has a hidden profile
      // field posting back to /idp/authn.
      String page = browser.send(browser.request("?in.userid=alice")).body();
      assertTrue(page.contains("name=\"pingone.risk.device.profile\"") && page.contains("action=\"/idp/authn\""), page);

      // The POST carries only the encoded profile; the user comes from the session the cookie
      // manager kept. With a profile and no groups, rule default LOW applies, and riskValue echoes
      // the level.
      String body = browser.send(browser.request("")
          .header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString("pingone.risk.device.profile=" + base64(PROFILE)))).body();
      assertEquals("SUCCESS", body.lines().findFirst().orElse(""), body);
      assertEquals("LOW", line(body, "riskLevel"));
      assertEquals("LOW", line(body, "riskValue"));
      assertEquals("Strict", line(body, "policy"));
      assertEquals("SUCCESS", completionStatus(body));
      assertEquals("Mozilla/5.0", server.evaluations().get(line(body, "evaluationId"))
          .path("event").path("browser").path("userAgent").asText());
    } finally {
      // Stopped in finally so the host is shut down even when an assertion fails.
      browser.host.stop();
    }
  }

  @Test
  void jsonApiAsksForTheProfileThenEvaluatesIt() throws Exception {
    Browser browser = new Browser(config("api"));
    try {
      // A JSON request returns a DEVICE_PROFILE_REQUIRED state instead of the HTML page. The
      // repeated chained.memberOf becomes a two-item groups list, and its second entry,
      // contractors, triggers the HIGH rule.
      String state = browser.send(browser.request("?in.userid=bob&chained.memberOf=staff&chained.memberOf=contractors")
          .header("Content-Type", "application/json")).body();
      assertTrue(state.contains("\"status\":\"DEVICE_PROFILE_REQUIRED\"")
          && state.contains("\"deviceProfilingType\":\"PINGONE-RISK\"") && state.contains("submitDeviceProfile"), state);

      // The X-Authn-Action header picks the submitDeviceProfile action, and the profile goes in
      // raw as a deviceProfile object.
      String body = browser.send(browser.request("")
          .header("Content-Type", "application/json").header("X-Authn-Action", "submitDeviceProfile")
          .POST(HttpRequest.BodyPublishers.ofString("{\"deviceProfile\":" + PROFILE + "}"))).body();
      assertEquals("SUCCESS", body.lines().findFirst().orElse(""), body);
      assertEquals("HIGH", line(body, "riskLevel"));
      assertEquals("contractors", server.evaluations().get(line(body, "evaluationId"))
          .path("event").path("user").path("groups").get(1).path("name").asText());
    } finally {
      browser.host.stop();
    }
  }

  @Test
  void previousAdapterCookiesAreJoinedInOrderAndExpired() throws Exception {
    Properties config = config("cookies");
    // In this mode the adapter reads the profile from cookies set earlier, not from its own page.
    config.setProperty("Device Profiling Method", "Captured by a previous adapter");
    Browser browser = new Browser(config);
    try {
      String profile = base64(PROFILE);
      // The encoded profile is split at length/2 into cookies ...1 and ...2, sent in reverse
      // order, so the adapter must join them by suffix number. For a 10-character value, part 1 is
      // characters 0–4.
      int half = profile.length() / 2;
      HttpResponse<String> response = browser.send(browser.request("?in.userid=carol").header("Cookie",
          "pingone.risk.device.profile2=" + profile.substring(half) + "; pingone.risk.device.profile1="
              + profile.substring(0, half)));
      assertEquals("LOW", line(response.body(), "riskLevel"), response.body());
      assertEquals("Mozilla/5.0", server.evaluations().get(line(response.body(), "evaluationId"))
          .path("event").path("browser").path("userAgent").asText());
      // Exactly one Set-Cookie must clear profile1 with an empty value and Max-Age=0.
      assertTrue(response.headers().allValues("Set-Cookie").stream()
          .filter(c -> c.startsWith("pingone.risk.device.profile1=;") && c.contains("Max-Age=0")).count() == 1,
          response.headers().toString());

      // no cookies at all: evaluated without a profile
      String body = browser.send(browser.request("?in.userid=carol")).body();
      assertEquals("SUCCESS", body.lines().findFirst().orElse(""), body);
      // MEDIUM comes from the "profile absent" rule.
      assertEquals("MEDIUM", line(body, "riskLevel"));
    } finally {
      browser.host.stop();
    }
  }

  @Test
  void withoutDeviceProfileOrUserid() throws Exception {
    Properties config = config("off");
    // With profiling off, a single GET is evaluated at once without a profile, which gives MEDIUM.
    config.setProperty("Include Device Profile", "false");
    Browser browser = new Browser(config);
    try {
      String body = browser.send(browser.request("?in.userid=dave")).body();
      assertEquals("SUCCESS", body.lines().findFirst().orElse(""), body);
      assertEquals("MEDIUM", line(body, "riskLevel"));
      // An empty user id gives FAILURE with no evaluation.
      assertEquals("FAILURE", browser.send(browser.request("?in.userid=")).body().trim());
    } finally {
      browser.host.stop();
    }
  }

  @Test
  void serviceDownUsesTheFailureMode() throws Exception {
    Properties fallback = config("down");
    fallback.setProperty("Fallback Policy Decision Value", "unknown");
    fallback.setProperty("Include Device Profile", "false");
    // clone gives a separate table, so setting Failure Mode on fail leaves fallback in the default
    // mode.
    Properties fail = (Properties) fallback.clone();
    fail.setProperty("Failure Mode", "Fail");
    Browser withFallback = new Browser(fallback);
    Browser failing = new Browser(fail);
    // Both hosts are started before the shared server stops.
    server.stop();
    try {
      String body = withFallback.send(withFallback.request("?in.userid=erin")).body();
      // The body is exactly three lines: the fallback value stands in for both level and value,
      // and there is no evaluationId, since no evaluation came back.
      assertEquals(List.of("SUCCESS", "riskLevel=unknown", "riskValue=unknown"), body.lines().collect(Collectors.toList()));
      assertEquals("FAILURE", failing.send(failing.request("?in.userid=erin")).body().trim());
    } finally {
      // Restarted first in finally so later tests get a running server even if an assertion here
      // failed.
      startServer();
      withFallback.host.stop();
      failing.host.stop();
    }
  }

  @Test
  void evaluationWithoutResultUsesTheFailureModeAndFeedsBack() throws Exception {
    Properties fallback = config("undecided");
    fallback.setProperty("Fallback Policy Decision Value", "unknown");
    fallback.setProperty("Include Device Profile", "false");
    Browser browser = new Browser(fallback);
    try {
      // User "undecided" matches the NONE rule. The adapter then uses the fallback value but still
      // reports the evaluation as SUCCESS.
      String body = browser.send(browser.request("?in.userid=undecided")).body();
      assertEquals("unknown", line(body, "riskLevel"), body);
      assertEquals("unknown", line(body, "riskValue"));
      assertEquals("SUCCESS", completionStatus(body));
    } finally {
      browser.host.stop();
    }

    Properties fail = config("fail");
    fail.setProperty("Failure Mode", "Fail");
    fail.setProperty("Include Device Profile", "false");
    browser = new Browser(fail);
    try {
      assertEquals("FAILURE", browser.send(browser.request("?in.userid=undecided")).body().trim());
      // A FAILURE reply carries no evaluationId, so the test checks every recorded evaluation for
      // one fed back as FAILED.
      assertTrue(server.evaluations().values().stream().anyMatch(e -> e.path("event").path("completionStatus")
          .asText().equals("FAILED")));
    } finally {
      browser.host.stop();
    }
  }
}

/*
 * Drives the adapter through Host against a local JamfServer loaded from the example device data,
 * covering admin validation, the test-connection action, authentication and failure modes.
 * TokenService and ApiClient are also called directly to check token reuse and the order in which
 * device types are searched. Tests that fetch tokens give the server a client ID with a random
 * suffix, because tokens are cached per API ID and a reused ID would let one test's token satisfy
 * another. Servers and hosts are stopped in finally blocks.
 */
package com.teltatec.adapters.jamf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teltatec.adapters.jamf.client.ApiClient;
import com.teltatec.adapters.jamf.client.HttpClientFactory;
import com.teltatec.adapters.jamf.client.TokenService;
import com.teltatec.adapters.jamf.configuration.DeviceType;
import com.teltatec.adapters.jamf.configuration.SearchByFieldOptions;
import com.teltatec.adapters.jamf.exception.JamfProAPIException;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpBody;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpResponse;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpService;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpRequestBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpResponseBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpServiceFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.JamfServer;

class JamfProAdapterTest {

  /**
   * Host loads the adapter by this class name.
   */
  private static final String ADAPTER = JamfProAdapter.class.getName();
  /**
   * Name of the adapter action that Host.action runs for the connection test.
   */
  private static final String ACTION = "Test Jamf Pro connection";

  /** A stand-in with the example devices and an API client of its own (tokens are cached per API ID). */
  private static JamfServer server(String clientId, long tokenSeconds) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/conf/jamf-devices.json"));
    ((ObjectNode) data.get("client")).put("id", clientId);
    // Token lifetime in seconds; tokenIsReusedUntilItExpires passes 1 so a token expires during
    // its 1.1-second sleep.
    data.put("tokenLifetimeSeconds", tokenSeconds);
    // JamfServer.start reads its data from a file, so the edited tree is written to a temp file
    // that is removed when the JVM exits.
    File file = File.createTempFile("jamf-devices", ".json");
    file.deleteOnExit();
    mapper.writeValue(file, data);
    // Port 0 lets the server take any free port; config and the tests read it back with getPort.
    return JamfServer.start(0, file);
  }

  /** The example configuration, pointed at the stand-in. */
  private static Properties config(JamfServer server, String clientId) throws Exception {
    Properties props = new Properties();
    // Parsed by hand because Properties.load would end each key at its first space, breaking keys
    // like 'API ID'. A line is kept only if it doesn't start with '#' and has '=' after its first
    // character. It splits at the first '=' and both sides are trimmed, so 'API ID = abc' gives
    // key 'API ID' and value 'abc'.
    for (String line : Files.readAllLines(Paths.get("stubs/conf/jamf.properties"))) {
      int eq = line.indexOf('=');
      if (!line.startsWith("#") && eq > 0) {
        props.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
      }
    }
    // Given as host:port with no scheme, the form ApiClient builds its URLs from, as the last
    // test's expected URLs show.
    props.setProperty("Jamf Pro Host", "127.0.0.1:" + server.getPort());
    // Must match the client ID written into the server's data, or the token request is refused.
    props.setProperty("API ID", clientId);
    return props;
  }

  private static String authn(Host host, String query) throws Exception {
    // The query is used as given, so callers must URL-encode any values themselves.
    HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn?" + query)
        .toURL().openConnection();
    // For status 400 and above, getInputStream throws, so the error stream is read instead; either
    // way the body text is returned.
    try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void adminFormRefusesInvalidConfiguration() throws Exception {
    JamfServer server = server("form-" + UUID.randomUUID(), 1800);
    try {
      Properties props = config(server, "api");
      // The unmodified example settings must produce no errors before anything is broken.
      assertTrue(Host.validate(ADAPTER, props).isEmpty());
      // Whitespace-only counts as missing; the expected error names this field 'API Username'.
      props.setProperty("API ID", " ");
      props.setProperty("API Request Timeout", "-1");
      // Row 2 repeats a local attribute name already used by the mappings, and row 3's mapping
      // lacks the leading '/' that a JSON pointer needs.
      props.setProperty("Jamf API Response Mappings (optional).2.Local Attribute", "deviceName");
      props.setProperty("Jamf API Response Mappings (optional).3.Jamf API Response Mapping", "computer/location");
      List<String> errors = Host.validate(ADAPTER, props);
      assertTrue(errors.contains("'API Username' is required."), errors::toString);
      assertTrue(errors.contains("'API Request Timeout' must be between 0 and 2147483647."), errors::toString);
      assertTrue(errors.contains("Local attributes must be unique."), errors::toString);
      assertTrue(errors.contains("'Jamf API Response Mapping' must begin with a '/' or be empty."), errors::toString);
    } finally {
      server.stop();
    }
  }

  @Test
  void testConnectionActionReportsSuccessOrTheError() throws Exception {
    String clientId = "action-" + UUID.randomUUID();
    JamfServer server = server(clientId, 1800);
    try {
      Properties props = config(server, clientId);
      // A wrong secret fails the token request, and the action reports the failure as text instead
      // of throwing.
      props.setProperty("API Secret", "wrong");
      assertEquals("Connection was unsuccessful. The following error was encountered: Error processing access token.",
          Host.action(ADAPTER, props, ACTION));
      props.setProperty("API Secret", "jamf-secret");
      assertEquals("Connection was successful.", Host.action(ADAPTER, props, ACTION));
    } finally {
      server.stop();
    }
  }

  @Test
  void authenticationReturnsDevicePosture() throws Exception {
    String clientId = "authn-" + UUID.randomUUID();
    JamfServer server = server(clientId, 1800);
    // One host serves all four lookups below, so they share its cached token.
    Host host = Host.start(ADAPTER, config(server, clientId), 0);
    try {
      // A computer serial; the response lists one name=value per line after the SUCCESS or FAILURE
      // line.
      String computer = authn(host, "in.userid=C02XK1ZJJG5H");
      assertTrue(computer.startsWith("SUCCESS"), computer);
      assertTrue(computer.contains("isManaged=true\n") && computer.contains("isMDMCapable=true\n"), computer);
      assertTrue(computer.contains("deviceName=Design MacBook\n") && computer.contains("subject=C02XK1ZJJG5H"), computer);
      // A multi-valued attribute prints one line per value, in order.
      assertTrue(computer.contains("groups=Design\ngroups=FileVault\n"), computer);
      String mobile = authn(host, "in.userid=F2LXQ0AAHG7F");
      assertTrue(mobile.startsWith("SUCCESS") && mobile.contains("isManaged=false\n"), mobile);
      assertTrue(mobile.contains("mobileDeviceName=Bob's iPhone\n"), mobile);
      // chained.deviceType limits the search to computers, so this serial is not found (404) and
      // no device attributes are returned.
      String chained = authn(host, "in.userid=DMPX22IPAD01&chained.deviceType=computers");
      assertTrue(chained.contains("status code 404"), chained);
      assertFalse(chained.contains("isManaged"), chained);
      // With no in.userid at all, the request fails with the empty-userid message.
      String missing = authn(host, "in.other=x");
      assertTrue(missing.startsWith("FAILURE") && missing.contains("The userid was empty."), missing);
      // Four lookups, one token: the host reuses it within the 1800-second lifetime.
      assertEquals(1, server.getTokensIssued());
    } finally {
      host.stop();
      server.stop();
    }
  }

  @Test
  void failureModeDecidesUnknownDevicesAndServerErrors() throws Exception {
    String clientId = "failure-" + UUID.randomUUID();
    JamfServer server = server(clientId, 1800);
    Properties props = config(server, clientId);
    // The bypass host runs with the example file's failure mode; the block host adds 'Block user'.
    Host bypass = Host.start(ADAPTER, props, 0);
    props.setProperty("Failure Mode", "Block user");
    Host block = Host.start(ADAPTER, props, 0);
    try {
      // An unknown serial gets a 404; in bypass mode the user still succeeds, with the userid as
      // subject.
      String bypassed = authn(bypass, "in.userid=UNKNOWN1");
      assertTrue(bypassed.startsWith("SUCCESS") && bypassed.contains("subject=UNKNOWN1"), bypassed);
      String blocked = authn(block, "in.userid=UNKNOWN1");
      assertTrue(blocked.startsWith("FAILURE") && blocked.contains("HTTP status code 404"), blocked);
      // With the server gone, the next lookup cannot connect, and block mode turns that into
      // FAILURE as well.
      server.stop();
      blocked = authn(block, "in.userid=C02XK1ZJJG5H");
      assertTrue(blocked.startsWith("FAILURE") && blocked.contains("Unable to execute request"), blocked);
    } finally {
      bypass.stop();
      block.stop();
      server.stop();
    }
  }

  @Test
  void tokenIsReusedUntilItExpires() throws Exception {
    String clientId = "token-" + UUID.randomUUID();
    JamfServer server = server(clientId, 1);
    try {
      // Passing HttpClientFactory where make expects an ApacheHttpClientFactory means it is a
      // subclass, with proxying turned off here.
      HttpService http = new ApacheHttpServiceFactory().make(new ApacheHttpRequestBuilder(),
          new HttpClientFactory().setProxySettings("No Proxy"), new ApacheHttpResponseBuilder());
      TokenService tokens = new TokenService(
          new ApiClient(http, clientId, "jamf-secret", "127.0.0.1:" + server.getPort()), clientId);
      // Two calls within the lifetime return the same token, and the server has issued only one.
      String first = tokens.getToken();
      assertEquals(first, tokens.getToken());
      assertEquals(1, server.getTokensIssued());
      // 1.1 s exceeds the 1-second lifetime given to server(), so the next call has to fetch a new
      // token.
      Thread.sleep(1100);
      assertNotEquals(first, tokens.getToken());
      assertEquals(2, server.getTokensIssued());
    } finally {
      server.stop();
    }
  }

  @Test
  void bothTypesSearchComputersFirstAndMobileDevicesOnlyOn404() throws Exception {
    List<String> urls = new ArrayList<>();
    // A one-element array lets the lambda, which can capture only effectively final locals, see
    // the status change made later.
    int[] computerStatus = {404};
    // Records every URL and answers computer URLs with computerStatus and an empty object; any
    // other URL gets 200 and a mobile_device body.
    ApiClient client = new ApiClient(request -> {
      urls.add(request.getUrl());
      boolean computer = request.getUrl().contains("/computers/");
      return new GenericHttpResponse(computer ? computerStatus[0] : 200,
          new GenericHttpBody(computer ? "{}" : "{\"mobile_device\":{}}"));
    }, "id", "secret", "jamf.example:8443");
    // EnumSet ignores the order written here and iterates in the enum's declaration order; the
    // asserted URL order shows computers are tried first.
    EnumSet<DeviceType> both = EnumSet.of(DeviceType.MOBILE_DEVICES, DeviceType.COMPUTERS);

    // The computer lookup gets 404, so the mobile-device lookup runs and its body is returned.
    assertEquals("{\"mobile_device\":{}}", client.getDeviceDetails("S1", both, SearchByFieldOptions.SERIAL_NUMBER, "t"));
    assertEquals(List.of("https://jamf.example:8443/JSSResource/computers/serialnumber/S1",
        "https://jamf.example:8443/JSSResource/mobiledevices/serialnumber/S1"), urls);

    urls.clear();
    // A 500 is not treated as not-found: the exception carries 500, and the mobile URL is never
    // requested, so only one URL is recorded.
    computerStatus[0] = 500;
    JamfProAPIException e = assertThrows(JamfProAPIException.class,
        () -> client.getDeviceDetails("S1", both, SearchByFieldOptions.SERIAL_NUMBER, "t"));
    assertEquals(500, e.getStatusCode());
    assertEquals(1, urls.size());
  }
}

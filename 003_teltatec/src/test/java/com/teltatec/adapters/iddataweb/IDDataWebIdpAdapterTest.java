/*
 * Drives the IDDataWeb IdP adapter over HTTP against a local IDDataWeb server that is started once
 * for the class. Each test builds the adapter configuration from an example properties file, with
 * the server's port and per-test overrides. It then runs the adapter in a Host on port 0 and sends
 * browser-like or JSON requests. The tests cover admin validation, the connection action, both
 * device profiling methods, the fallback and failure paths, and device trust updates. The server's
 * list of trusted devices is shared by all tests.
 */
package com.teltatec.adapters.iddataweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.IdDataWebServer;

class IDDataWebIdpAdapterTest {

    private static final String PLUGIN = IDDataWebIdpAdapter.class.getName();
    /**
     * Static, so one server instance and its trusted-device list serve every test in the class.
     */
    private static IdDataWebServer idw;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 is passed and getPort is read back later, so no fixed port is assumed. The server
        // is loaded from a data properties file.
        idw = IdDataWebServer.start(0, new File("stubs/conf/iddataweb-data.properties"));
    }

    @AfterAll
    static void stopStandIn() {
        idw.stop();
    }

    private static Properties config(String... overrides) throws Exception {
        // read as the runner reads it: "name = value", names may hold spaces
        Properties props = new Properties();
        for (String line : Files.readAllLines(Paths.get("stubs/conf/iddataweb.properties"))) {
            // Only the first '=' splits the line, so a value may itself contain '='. Lines
            // starting with '#' and lines with no name before '=' are skipped. For example,
            // "Client ID = abc" gives the key "Client ID" and the value "abc".
            int equals = line.indexOf('=');
            if (!line.startsWith("#") && equals > 0) {
                props.setProperty(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        // These two entries are replaced after loading so they point at the local server's bound
        // port. The ${sessionId} placeholder is kept for the adapter to fill in.
        String base = "https://127.0.0.1:" + idw.getPort();
        props.setProperty("ID DataWeb Base URL", base);
        props.setProperty("Device Profiling Script URL", base + "/fp/tags.js?session_id=${sessionId}");
        // Overrides come in name and value pairs and are applied last, so they win over the file.
        // An odd count would throw ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < overrides.length; i += 2) {
            props.setProperty(overrides[i], overrides[i + 1]);
        }
        return props;
    }

    /** Runs one browser through the runner: first request renders the page, the post carries the uuid back. */
    private static String formLogin(Host host, String query) throws Exception {
        // The cookie handler keeps the cookies from the first GET so that the following POST
        // continues the same authentication.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String url = "http://127.0.0.1:" + host.getPort() + "/idp/authn?" + query;
        String page = browser.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The uuid comes from the hidden form field and must also appear in the profiling script
        // URL. This shows that the adapter put the same session id in both places.
        Matcher uuid = Pattern.compile("name=\"pf.iwd.uuid\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(uuid.find(), page);
        assertTrue(page.contains("/fp/tags.js?session_id=" + uuid.group(1)), page);
        // Posts the uuid back to the same URL, as a submitted form would. The body of this reply
        // is the authentication result that the tests inspect.
        return browser.send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("pf.iwd.uuid=" + uuid.group(1))).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Uses a client without a cookie handler, so exactly the given Cookie header is sent and the
     * Set-Cookie headers stay visible in the returned response.
     */
    private static HttpResponse<String> get(Host host, String query, String cookie) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn?" + query)).header("Cookie", cookie).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void adminFormAcceptsTheExampleAndRefusesAnInvalidOne() throws Exception {
        // An empty error list means the unmodified example configuration passes validation.
        assertEquals(List.of(), Host.validate(PLUGIN, config()));
        // Five fields are broken at once: a blank Client ID, a plain HTTP base URL, a script URL
        // with the wrong placeholder, a non-numeric timeout, and a second mapping row that reuses
        // the local attribute credential.
        String errors = String.join("\n", Host.validate(PLUGIN, config(
                "Client ID", "",
                "ID DataWeb Base URL", "http://127.0.0.1:1",
                "Device Profiling Script URL", "https://127.0.0.1/fp.js?s=${other}",
                "Device Profiling Timeout", "later",
                "ID DataWeb Response Mappings (optional).2.Local Attribute", "credential",
                "ID DataWeb Response Mappings (optional).2.ID DataWeb API Attribute Mapping", "/a$b$c")));
        assertTrue(errors.contains("'Client ID' is required."), errors);
        assertTrue(errors.contains("'ID DataWeb Base URL' must be a valid HTTPS URL."), errors);
        assertTrue(errors.contains("must contain each required template parameter"), errors);
        assertTrue(errors.contains("'Device Profiling Timeout' must be an integer."), errors);
        assertTrue(errors.contains("Local attributes must be unique."), errors);
        // the whole-form validators run once the fields are valid
        errors = String.join("\n", Host.validate(PLUGIN, config(
                "Update Device Trust API Key", "",
                "Proxy Settings", "Custom",
                "ID DataWeb Response Mappings (optional).1.ID DataWeb API Attribute Mapping", "/credential")));
        // Each field here is valid on its own, so only the cross-field checks report: the API key
        // required with device trust on, the host and port required for a custom proxy, and the
        // mapping path format.
        assertTrue(errors.contains("'Update Device Trust API Key' is required when 'Update Device Trust' is selected."), errors);
        assertTrue(errors.contains("'Custom Proxy Host' and 'Custom Proxy Port' are required"), errors);
        assertTrue(errors.contains("must follow format '/attribute$attribute$attribute'"), errors);
    }

    @Test
    void testConnectionActionSucceedsAndReportsDeniedAccess() throws Exception {
        assertEquals("Connection was successful.", Host.action(PLUGIN, config(), "Test ID DataWeb connection"));
        // another client id, so no token cached for the good one is reused
        String denied = Host.action(PLUGIN, config("Client ID", "intruder"), "Test ID DataWeb connection");
        // Only the prefix is asserted, since the message may carry more detail after it.
        assertTrue(denied.startsWith("Connection was unsuccessful. The ID DataWeb API denied access."), denied);
    }

    @Test
    void formCapturedByThisAdapterVerifiesWithBothLayouts() throws Exception {
        // Device trust updating is off, so this run tests verification alone.
        Host host = Host.start(PLUGIN, config("Update Device Trust", "false"), 0);
        try {
            // The default verify endpoint is expected to report SUCCESS with an allow decision and
            // the first mapping filled from the user id.
            String result = formLogin(host, "in.userid=alice");
            assertTrue(result.contains("SUCCESS") && result.contains("policyDecision=allow"), result);
            assertTrue(result.contains("credential=alice"), result);
        } finally {
            host.stop();
        }
        // The second run uses the /v1/slverify endpoint. It maps a first name from the user
        // attributes into credential, and it forwards the chained attribute "first" as
        // FullName.fname.
        host = Host.start(PLUGIN, config("Update Device Trust", "false", "Verify API Endpoint", "/v1/slverify",
                "ID DataWeb Response Mappings (optional).1.ID DataWeb API Attribute Mapping", "/userAttributes/0/values/fname",
                "Additional Verification Attributes (optional).1.Incoming Attribute Name", "first",
                "Additional Verification Attributes (optional).1.ID DataWeb User Attribute", "FullName.fname"), 0);
        try {
            String result = formLogin(host, "in.userid=eve&chained.first=Eve");
            // With this layout the decision is deny, yet credential is still filled from the first
            // name that was sent.
            assertTrue(result.contains("policyDecision=deny"), result);
            assertTrue(result.contains("credential=Eve"), result);
        } finally {
            host.stop();
        }
    }

    @Test
    void previousAdapterCookieAndJsonApi() throws Exception {
        Host host = Host.start(PLUGIN, config("Update Device Trust", "false",
                "Device Profiling Method", "Captured by a previous adapter"), 0);
        try {
            // The session id arrives in the idwUUID cookie. The adapter is expected to expire that
            // cookie afterwards with Max-Age=0.
            HttpResponse<String> resp = get(host, "in.userid=alice", "idwUUID=cookie-session");
            assertTrue(resp.body().contains("policyDecision=allow"), resp.body());
            assertTrue(resp.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("idwUUID=") && c.contains("Max-Age=0")));
            // Without an idwUUID cookie there is no session id, and the login ends in FAILURE.
            assertTrue(get(host, "in.userid=alice", "other=1").body().contains("FAILURE"));
        } finally {
            host.stop();
        }
        // device trust on and no sharing type given: the device is still trusted
        host = Host.start(PLUGIN, config(), 0);
        // Uses the full example configuration, with device trust updates on.
        try {
            HttpClient api = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            URI uri = URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn?in.userid=carol");
            // A JSON Content-Type makes the adapter answer with state JSON instead of a page:
            // status DEVICE_PROFILE_REQUIRED with IDW profiling.
            String state = api.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/json").build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(state.contains("\"status\":\"DEVICE_PROFILE_REQUIRED\"") && state.contains("\"deviceProfilingType\":\"IDW\""), state);
            // The continueAuthentication action with an empty JSON body resumes the flow. The
            // cookie handler carries the session from the first call.
            String result = api.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
                    .header("X-Authn-Action", "continueAuthentication").POST(HttpRequest.BodyPublishers.ofString("{}")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(result.contains("policyDecision=obligation"), result);
            // Each trusted-device entry begins with the user id and a space, so this checks that a
            // device was trusted for this user.
            assertTrue(idw.trustedDevices().stream().anyMatch(d -> d.startsWith("carol ")));
        } finally {
            host.stop();
        }
    }

    @Test
    void serviceErrorGivesFallbackOrFailure() throws Exception {
        Host host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter",
                "Fallback Policy Decision Value", "deny"), 0);
        try {
            // The assertions expect this user id to take the fallback path: SUCCESS with the
            // configured deny decision and no credential attribute.
            String result = get(host, "in.userid=down", "idwUUID=s1").body();
            assertTrue(result.contains("SUCCESS") && result.contains("policyDecision=deny"), result);
            assertFalse(result.contains("credential="), result);
        } finally {
            host.stop();
        }
        // With Failure Mode set to Fail, the same user id ends in FAILURE instead of the fallback.
        host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter", "Failure Mode", "Fail"), 0);
        try {
            assertTrue(get(host, "in.userid=down", "idwUUID=s1").body().contains("FAILURE"));
        } finally {
            host.stop();
        }
    }

    @Test
    void obligationMarksTheDeviceTrustedOnlyWithConsentWhereRequired() throws Exception {
        Host host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter",
                "Update Device Trust Using User Consent", "true"), 0);
        try {
            // A SHARED device gets the obligation decision, but with consent-based trust no device
            // is recorded for the user.
            String shared = get(host, "in.userid=bob&in.device.sharing.type=SHARED", "idwUUID=shared-device").body();
            assertTrue(shared.contains("policyDecision=obligation"), shared);
            assertTrue(idw.trustedDevices().stream().noneMatch(d -> d.startsWith("bob ")));
            // A PRIVATE device with the obligation decision is recorded as trusted.
            String first = get(host, "in.userid=bob&in.device.sharing.type=PRIVATE", "idwUUID=own-device").body();
            assertTrue(first.contains("policyDecision=obligation"), first);
            assertTrue(idw.trustedDevices().stream().anyMatch(d -> d.startsWith("bob ")));
            // the trusted device is now allowed
            String again = get(host, "in.userid=bob&in.device.sharing.type=PRIVATE", "idwUUID=own-device").body();
            // Once trusted, the same device and user receive allow instead of obligation.
            assertTrue(again.contains("policyDecision=allow"), again);
        } finally {
            host.stop();
        }
    }
}

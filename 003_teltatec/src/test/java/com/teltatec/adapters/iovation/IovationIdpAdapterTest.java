/*
 * Drives the iovation IdP adapter over HTTP against a local iovation server that is started once
 * for the class. The project root is found by walking up from the working directory until
 * stubs/conf exists. Each test builds the adapter configuration from the example properties, with
 * the server's port and any overrides, and runs the adapter in a Host on port 0. The tests cover
 * admin validation, the connection action, form capture, blackbox cookies from a previous adapter,
 * mapping of results, and the fallback or failure path.
 */
package com.teltatec.adapters.iovation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.IovationServer;

class IovationIdpAdapterTest {

    private static final String PLUGIN = IovationIdpAdapter.class.getName();
    private static Path root;
    private static IovationServer iovation;

    @BeforeAll
    static void startStandIn() throws Exception {
        root = Paths.get("").toAbsolutePath();
        // Walks up the parent directories so the tests work from the module or from an enclosing
        // folder. If no ancestor has stubs/conf, root becomes null and the loop throws.
        while (!Files.isDirectory(root.resolve("stubs/conf"))) {
            root = root.getParent();
        }
        iovation = IovationServer.start(0, root.resolve("stubs/conf/iovation-data.properties").toFile());
    }

    @AfterAll
    static void stopStandIn() {
        iovation.stop();
    }

    private static Properties config(String... overrides) throws Exception {
        // read as the runner reads it: "name = value", names may hold spaces
        Properties props = new Properties();
        // Parsed the same way as the runner: split at the first '=', and skip comment lines and
        // lines with no name.
        for (String line : Files.readAllLines(root.resolve("stubs/conf/iovation.properties"))) {
            int equals = line.indexOf('=');
            if (!line.startsWith("#") && equals > 0) {
                props.setProperty(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        // Only the API base URL is pointed at the local server's bound port. Every other value
        // comes from the file unless it is overridden.
        props.setProperty("iovation API Base URL", "http://127.0.0.1:" + iovation.getPort());
        for (int i = 0; i < overrides.length; i += 2) {
            props.setProperty(overrides[i], overrides[i + 1]);
        }
        return props;
    }

    /**
     * Sends one request, with a Cookie header when cookie is not null and as a urlencoded POST
     * when form is not null. A new client is built per call, so no cookies carry over between
     * calls.
     */
    private static HttpResponse<String> request(Host host, String query, String cookie, String form) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn?" + query));
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        if (form != null) {
            builder.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build()
                .send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Base64 of the blackbox cut into count chunks, sent as cookies {prefix}{N} in reverse order. */
    private static String blackboxCookies(String blackbox, int count) {
        String encoded = Base64.getEncoder().encodeToString(blackbox.getBytes(StandardCharsets.UTF_8));
        // The size is the ceiling of length divided by count, so every character fits. For
        // example, a 10-character encoding in 3 chunks gives size 4 and pieces of 4, 4 and 2.
        // Math.min turns a chunk past the end into an empty string instead of an index error.
        int size = (encoded.length() + count - 1) / count;
        List<String> cookies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cookies.add("iovation_bb" + i + "=" + encoded.substring(Math.min(encoded.length(), i * size), Math.min(encoded.length(), (i + 1) * size)));
        }
        // Reversing the list makes the cookies arrive out of numeric order, so the adapter has to
        // put them back in order itself.
        Collections.reverse(cookies);
        return String.join("; ", cookies);
    }

    @Test
    void adminFormAcceptsTheExampleAndRefusesAnInvalidOne() throws Exception {
        assertEquals(List.of(), Host.validate(PLUGIN, config()));
        // Each override breaks one rule: a blank Subscriber ID, an endpoint missing a required
        // template parameter, a repeated incoming attribute, a mapping that does not begin with
        // '/', and row 2 reusing the local attribute reason.
        String errors = String.join("\n", Host.validate(PLUGIN, config(
                "Subscriber ID", "",
                "Fraud Check API Endpoint", "/fraud/v1/subs/checks",
                "Optional Transaction Insight Parameters.2.Incoming Attribute Name", "email",
                "Optional Transaction Insight Parameters.2.iovation API Attribute Parameter", "mail",
                "Optional iovation Attributes.1.iovation API Attribute Mapping", "reason",
                "Optional iovation Attributes.2.Local Attribute", "reason",
                "Optional iovation Attributes.2.iovation API Attribute Mapping", "/result")));
        assertTrue(errors.contains("'Subscriber ID' is required."), errors);
        assertTrue(errors.contains("must contain each required template parameter"), errors);
        assertTrue(errors.contains("Each 'Incoming Attribute Name' may only be defined once."), errors);
        assertTrue(errors.contains("must begin with a '/' or be empty."), errors);
        assertTrue(errors.contains("Local attributes must be unique."), errors);
        // the whole-form validators run once the fields are valid
        errors = String.join("\n", Host.validate(PLUGIN, config(
                "Fallback Risk Result Value", "",
                "Proxy Settings", "Custom",
                "Custom Proxy Host", "proxy.local")));
        // Once the fields are valid, a blank fallback value and a custom proxy with a host but no
        // port trip only the form-level checks.
        assertTrue(errors.contains("'Fallback Risk Result Value' is required"), errors);
        assertTrue(errors.contains("'Custom Proxy Port' is required if the proxy mode is 'Custom'."), errors);
    }

    @Test
    void testConnectionActionSucceedsAndHintsAtCredentialsOn401() throws Exception {
        assertEquals("Connection was successful.", Host.action(PLUGIN, config(), "Test iovation connection"));
        // A wrong passcode makes the API return 401, and the message points at the three
        // credential fields to check.
        String denied = Host.action(PLUGIN, config("Subscriber Passcode", "wrong"), "Test iovation connection");
        assertTrue(denied.startsWith("Connection was unsuccessful. The iovation API returned HTTP status 401"), denied);
        assertTrue(denied.contains("'Subscriber ID', 'Subscriber Account', and 'Subscriber Passcode'"), denied);
    }

    @Test
    void formCapturedByThisAdapterChecksTheBlackboxWithTransactionInsight() throws Exception {
        // Row 2 of the iovation attributes maps the email value from the transaction insight
        // details into a local attribute named insight.
        Host host = Host.start(PLUGIN, config("Optional iovation Attributes.2.Local Attribute", "insight",
                "Optional iovation Attributes.2.iovation API Attribute Mapping", "/details/transactionInsight/email"), 0);
        try {
            // A GET with no form renders the page whose hidden field pf.iovation.blackbox carries
            // the device data on submit.
            String page = request(host, "in.userid=joe", null, null).body();
            assertTrue(page.contains("name=\"pf.iovation.blackbox\""), page);
            String blackbox = iovation.issueBlackbox();
            // The blackbox from the server is posted URL-encoded, and the chained email is the
            // value sent for transaction insight.
            String result = request(host, "in.userid=joe&chained.email=joe%40example.org", null,
                    "pf.iovation.blackbox=" + URLEncoder.encode(blackbox, StandardCharsets.UTF_8)).body();
            // The expected result is allow, with the blackbox echoed, the reason mapped, and
            // insight holding the chained email.
            assertTrue(result.contains("SUCCESS") && result.contains("transactionRiskResult=allow"), result);
            assertTrue(result.contains("blackbox=" + blackbox) && result.contains("reason=Known device"), result);
            assertTrue(result.contains("insight=joe@example.org"), result);
        } finally {
            host.stop();
        }
    }

    @Test
    void previousAdapterCookiesAreJoinedInNumericOrderAndExpired() throws Exception {
        Host host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter"), 0);
        try {
            String blackbox = iovation.issueBlackbox();
            // eleven chunks: iovation_bb10 must come after iovation_bb9
            HttpResponse<String> resp = request(host, "in.userid=joe", blackboxCookies(blackbox, 11), null);
            assertTrue(resp.body().contains("transactionRiskResult=allow") && resp.body().contains("blackbox=" + blackbox), resp.body());
            List<String> expired = resp.headers().allValues("Set-Cookie");
            // All eleven chunk cookies must come back expired with Max-Age=0, one per chunk sent.
            assertEquals(11, expired.stream().filter(c -> c.startsWith("iovation_bb") && c.contains("Max-Age=0")).count(), expired.toString());
        } finally {
            host.stop();
        }
    }

    @Test
    void resultsMapToAttributeValues() throws Exception {
        Host host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter"), 0);
        try {
            // Result mapping: this user id is expected to give deny, while the text "forged" split
            // over two chunks is expected to give review.
            assertTrue(request(host, "in.userid=mallory", blackboxCookies(iovation.issueBlackbox(), 1), null).body()
                    .contains("transactionRiskResult=deny"));
            assertTrue(request(host, "in.userid=joe", blackboxCookies("forged", 2), null).body()
                    .contains("transactionRiskResult=review"));
        } finally {
            host.stop();
        }
    }

    @Test
    void blankUserFailsAndServiceErrorGivesFallbackOrFailure() throws Exception {
        Host host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter",
                "Fallback Risk Result Value", "unknown"), 0);
        try {
            // An empty user id ends in FAILURE.
            assertTrue(request(host, "in.userid=", null, null).body().contains("FAILURE"));
            // The assertions expect this user id to take the service error path. With fallback
            // value "unknown" the result is SUCCESS with that value, and the blackbox is still
            // passed through.
            String result = request(host, "in.userid=down", blackboxCookies("bb", 1), null).body();
            assertTrue(result.contains("SUCCESS") && result.contains("transactionRiskResult=unknown") && result.contains("blackbox=bb"), result);
        } finally {
            host.stop();
        }
        // With Failure Mode set to Fail, the same user id ends in FAILURE instead of a fallback
        // value.
        host = Host.start(PLUGIN, config("Device Profiling Method", "Captured by a previous adapter", "Failure Mode", "Fail"), 0);
        try {
            assertTrue(request(host, "in.userid=down", null, null).body().contains("FAILURE"));
        } finally {
            host.stop();
        }
    }
}

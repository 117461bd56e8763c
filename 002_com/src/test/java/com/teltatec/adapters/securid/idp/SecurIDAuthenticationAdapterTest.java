/*
 * Each test starts a fresh SecurIdServer from the users file and, where it signs on, a Host
 * running the adapter with properties from config. The Browser drives the sign-on forms, keeping
 * cookies and replaying the CSRF field of the last page. The admin tests call Host.validate and
 * Host.action directly, without starting a host. Assertions look for fixed text in the returned
 * pages.
 */
package com.teltatec.adapters.securid.idp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.SecurIdServer;

/**
 * The SecurID adapter through the host runner against the SecurID stand-in (stubs/conf/securid-users.json).
 */
class SecurIDAuthenticationAdapterTest {

    private static final String ADAPTER = SecurIDAuthenticationAdapter.class.getName();
    /**
     * Captures the hidden CSRF field's value; post replays it as the first form field.
     */
    private static final Pattern CSRF = Pattern.compile(
            "name=\"SecurIDAuthenticationAdapter:SECURID_CSRF_TOKEN\" value=\"([^\"]+)\"");
    /**
     * Picks the first strong element, which the system-generated PIN test takes as the PIN.
     */
    private static final Pattern PIN = Pattern.compile("<strong>([^<]+)</strong>");

    private SecurIdServer server;
    /**
     * Null in tests that never start a host, which is why stop checks it first.
     */
    private Host host;

    @BeforeEach
    void startServer() throws Exception {
        // Started on port 0, and config reads the port back through getPort.
        server = SecurIdServer.start(0, new File("stubs/conf/securid-users.json"));
    }

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
        server.stop();
    }

    /**
     * The keys are the adapter's field labels, and the primary argument decides which server the
     * base URL points to.
     */
    private Properties config(SecurIdServer primary) {
        Properties props = new Properties();
        props.setProperty("RSA Authentication Agent", "pf-agent");
        props.setProperty("RSA Base API URL", "http://127.0.0.1:" + primary.getPort() + "/mfa/v1_1");
        props.setProperty("RSA Access Key", "demo-access-key");
        props.setProperty("RSA Access ID", "agent-access-id");
        props.setProperty("Security Key Type", "HMAC");
        // Three tries: the first wrong passcode leaves 2, the next leaves 1, and the third ends in
        // FAILURE.
        props.setProperty("Challenge Retries", "3");
        props.setProperty("Logout Path", "/securid-logout");
        return props;
    }

    /** A browser: keeps the session cookie and sends back the CSRF field of the last page. */
    private final class Browser {
        private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        /**
         * Starts empty, so a post before any get finds no token and sends only the given fields.
         */
        private String page = "";

        String get(String pathAndQuery) throws Exception {
            return send(HttpRequest.newBuilder(url(pathAndQuery)).GET());
        }

        /**
         * Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
         * at i + 1.
         */
        String post(String... namesAndValues) throws Exception {
            StringBuilder form = new StringBuilder();
            Matcher csrf = CSRF.matcher(page);
            // The token, when found, goes first, and each pair after it is appended behind an &.
            if (csrf.find()) {
                form.append(enc("SecurIDAuthenticationAdapter:SECURID_CSRF_TOKEN")).append('=').append(enc(csrf.group(1)));
            }
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append('&').append(enc(namesAndValues[i])).append('=').append(enc(namesAndValues[i + 1]));
            }
            // Every post goes to /idp/authn, the form's target.
            return send(HttpRequest.newBuilder(url("/idp/authn"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
        }

        private URI url(String pathAndQuery) {
            return URI.create("http://127.0.0.1:" + host.getPort() + pathAndQuery);
        }

        private String send(HttpRequest.Builder request) throws Exception {
            // Each response body replaces page, so the next post uses the token from the latest
            // page and tests can read browser.page.
            page = http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
            return page;
        }
    }

    /**
     * UTF-8 form encoding; for example "o'mallory" becomes "o%27mallory".
     */
    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Starts the host, checks that the first form asks for a username, then submits username and
     * passcode with pf.ok; the returned browser holds the resulting page.
     */
    private Browser login(String username, String passcode) throws Exception {
        host = Host.start(ADAPTER, config(server), 0);
        Browser browser = new Browser();
        assertTrue(browser.get("/idp/authn").contains("name=\"pf.username\""));
        browser.post("pf.username", username, "pf.pass", passcode, "pf.ok", "");
        return browser;
    }

    @Test
    void adminFormRefusesInvalidSettings() throws Exception {
        // Field and row checks.
        Properties props = config(server);
        // Row 1 repeats the primary URL, rows 2 and 3 repeat each other, and the Logout Path lacks
        // its leading slash.
        props.setProperty("Failover Servers.1.RSA Base API URL", props.getProperty("RSA Base API URL"));
        props.setProperty("Failover Servers.2.RSA Base API URL", "http://127.0.0.1:1/mfa/v1_1");
        props.setProperty("Failover Servers.3.RSA Base API URL", "http://127.0.0.1:1/mfa/v1_1");
        props.setProperty("Logout Path", "securid-logout");
        // Errors are expected in this order, with the uniqueness message once for each of the two
        // equal rows.
        assertEquals(List.of("Logout Path must start with a /.",
                "Failover server hostnames cannot be the same as the primary RSA Authentication Manager.",
                "Failover server hostnames must be unique.", "Failover server hostnames must be unique."),
                Host.validate(ADAPTER, props));

        // Whole-configuration checks (run once fields and rows pass).
        props = config(server);
        props.setProperty("Failover Servers.1.RSA Base API URL", props.getProperty("RSA Base API URL"));
        props.setProperty("RSA Access ID", "");
        props.setProperty("Proxy Settings", "Custom");
        // Override is set here too, yet its message is expected only in the next case.
        props.setProperty("Override Internal User ID", "true");
        assertEquals(List.of("The primary RSA Authentication Manager cannot be the same as a failover server.",
                "RSA Access ID is required when the Security Key Type is HMAC.",
                "'Custom Proxy Host' and 'Custom Proxy Port' are required if the proxy mode is 'Custom'."),
                Host.validate(ADAPTER, props));
        props = config(server);
        props.setProperty("Override Internal User ID", "true");
        assertEquals(List.of("Internal User ID Attribute is required when Override Internal User ID is checked."),
                Host.validate(ADAPTER, props));
        // The base configuration passes with no messages.
        assertEquals(List.of(), Host.validate(ADAPTER, config(server)));
    }

    @Test
    void testConnectionAction() throws Exception {
        Properties plainKey = config(server);
        // Plain access key mode, without HMAC, connects.
        plainKey.setProperty("Security Key Type", "Access Key");
        assertEquals("Connection was successful.", Host.action(ADAPTER, plainKey, "Test Connection"));
        Properties wrongKey = config(server);
        wrongKey.setProperty("RSA Access Key", "other-key");
        // A wrong key makes the server answer 401, which the action reports by code.
        assertEquals("Connection was unsuccessful: the service returned 401.",
                Host.action(ADAPTER, wrongKey, "Test Connection"));
        Properties down = config(server);
        // Nothing is expected to answer on port 1, so no response arrives and the message carries
        // the java.net cause.
        down.setProperty("RSA Base API URL", "http://127.0.0.1:1/mfa/v1_1");
        assertTrue(Host.action(ADAPTER, down, "Test Connection").startsWith("Connection was unsuccessful: java.net."));
    }

    @Test
    void passcodeSignsOn() throws Exception {
        String result = login("alice", "1234111111").page;
        assertTrue(result.contains("SUCCESS") && result.contains("subject=alice"), result);
    }

    @Test
    void wrongPasscodesCountDownThenLockOut() throws Exception {
        // The first wrong passcode already counts: two tries remain after login.
        Browser browser = login("mallory", "0000000000");
        assertTrue(browser.page.contains("Remaining tries: 2"), browser.page);
        assertTrue(browser.post("pf.username", "mallory", "pf.pass", "1", "pf.ok", "").contains("Remaining tries: 1"));
        // The third wrong passcode, with the retries used up, ends in FAILURE.
        assertTrue(browser.post("pf.username", "mallory", "pf.pass", "2", "pf.ok", "").contains("FAILURE"));
    }

    @Test
    void failuresCountForANameThatHtmlEncodingChanges() throws Exception {
        // The apostrophe changes under HTML encoding, and the failure count must still apply to
        // this name.
        assertTrue(login("o'mallory", "0000000000").page.contains("Remaining tries: 2"));
    }

    @Test
    void nextTokencode() throws Exception {
        Browser browser = login("bob", "4321333333");
        // bob's passcode leads to a next-tokencode prompt instead of sign-on.
        assertTrue(browser.page.contains("name=\"pf.nexttoken\""), browser.page);
        assertTrue(browser.post("pf.nexttoken", "444444", "pf.ok", "").contains("subject=bob"), browser.page);
    }

    @Test
    void userChosenPinIsCheckedLocallyThenSetAndUsed() throws Exception {
        Browser browser = login("carol", "555555");
        assertTrue(browser.page.contains("PIN should be between 4 and 8 numbers."), browser.page);
        // "12ab" breaks the numbers-only rule shown above, so the adapter refuses it before
        // calling the server.
        browser.post("pf.newpin", "12ab", "pf.confirm.newpin", "12ab", "pf.ok", "");
        // The error must be shown, not left inside the commented-out copy in the template.
        assertTrue(browser.page.contains("The PIN was not accepted") && !browser.page.contains("<!--<p class=\"error\">The PIN"),
                browser.page);
        // A valid PIN is set, and the user is asked to sign on again.
        browser.post("pf.newpin", "2468", "pf.confirm.newpin", "2468", "pf.ok", "");
        assertTrue(browser.page.contains("Sign on again"), browser.page);
        // The new PIN followed by carol's tokencode now signs on.
        assertTrue(browser.post("pf.pass", "2468555555", "pf.ok", "").contains("subject=carol"), browser.page);
    }

    @Test
    void lettersOnlyPinIsAccepted() throws Exception {
        Browser browser = login("erin", "999999");
        // erin's rule allows letters only, 4 to 6 of them.
        assertTrue(browser.page.contains("PIN should be between 4 and 6 letters."), browser.page);
        browser.post("pf.newpin", "abcd", "pf.confirm.newpin", "abcd", "pf.ok", "");
        assertTrue(browser.page.contains("Sign on again"), browser.page);
    }

    @Test
    void systemGeneratedPin() throws Exception {
        Browser browser = login("dave", "777777");
        // The generated PIN is read from the page and posted back without a confirm field.
        Matcher pin = PIN.matcher(browser.page);
        assertTrue(pin.find(), browser.page);
        // The page then asks to sign on again, and the PIN plus tokencode completes sign-on.
        browser.post("pf.newpin", pin.group(1), "pf.ok", "");
        assertTrue(browser.page.contains("Sign on again"), browser.page);
        assertTrue(browser.post("pf.pass", pin.group(1) + "777777", "pf.ok", "").contains("subject=dave"));
    }

    @Test
    void cancelFailsOnFirstFormAndAfterChallenge() throws Exception {
        host = Host.start(ADAPTER, config(server), 0);
        Browser browser = new Browser();
        browser.get("/idp/authn");
        // Cancel with blank fields on the first form ends in FAILURE.
        assertTrue(browser.post("pf.username", "", "pf.pass", "", "pf.cancel", "").contains("FAILURE"), browser.page);

        // With in.userid, only the passcode form is shown, and cancel still ends in FAILURE.
        browser.get("/idp/authn?in.userid=alice");
        assertTrue(browser.post("pf.pass", "", "pf.cancel", "").contains("FAILURE"), browser.page);
    }

    @Test
    void postWithoutTheFormsTokenIsRefused() throws Exception {
        host = Host.start(ADAPTER, config(server), 0);
        Browser browser = new Browser();
        // No page was loaded first, so no token is sent and the adapter answers with its CSRF
        // error.
        assertTrue(browser.post("pf.username", "alice", "pf.pass", "1234111111", "pf.ok", "")
                .contains("errorMessage=CSRF Token does not match."), browser.page);
    }

    @Test
    void usernameFromUpstream() throws Exception {
        host = Host.start(ADAPTER, config(server), 0);
        Browser browser = new Browser();
        browser.get("/idp/authn?in.userid=alice");
        // The username comes from in.userid, so its field appears only inside an HTML comment.
        assertTrue(browser.page.contains("name=\"pf.pass\"") && browser.page.contains("<!--<p><label>Username"));
        assertTrue(browser.post("pf.pass", "1234111111", "pf.ok", "").contains("subject=alice"), browser.page);
    }

    @Test
    void logout() throws Exception {
        host = Host.start(ADAPTER, config(server), 0);
        Browser browser = new Browser();
        browser.get("/idp/authn?in.userid=alice");
        assertTrue(browser.post("pf.pass", "1234111111", "pf.ok", "").contains("subject=alice"), browser.page);
        // /idp/logout returns logout=true.
        assertTrue(browser.get("/idp/logout").contains("logout=true"), browser.page);
        // The configured Logout Path is served under /ext and shows the logged-out page.
        assertTrue(browser.get("/ext/securid-logout").contains("You have been logged out."), browser.page);
        host.stop();

        Properties props = config(server);
        props.setProperty("Logout Redirect", "http://127.0.0.1/signed-off");
        host = Host.start(ADAPTER, props, 0);
        // A new HttpClient does not follow redirects by default, so the Location header is
        // readable.
        HttpResponse<Void> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + host.getPort() + "/ext/securid-logout")).build(),
                HttpResponse.BodyHandlers.discarding());
        assertEquals("http://127.0.0.1/signed-off", redirect.headers().firstValue("Location").orElse(""));
    }

    @Test
    void failsOverWhenPrimaryIsSlow() throws Exception {
        // A second server with the same users file acts as the failover.
        SecurIdServer failover = SecurIdServer.start(0, new File("stubs/conf/securid-users.json"));
        try {
            Properties props = config(server);
            // A 500 ms read timeout against a 2000 ms primary delay makes calls to the primary
            // time out.
            props.setProperty("API Request Timeout", "500");
            props.setProperty("Failover Servers.1.RSA Base API URL", "http://127.0.0.1:" + failover.getPort() + "/mfa/v1_1");
            host = Host.start(ADAPTER, props, 0);
            // The delay is set after the host starts, so only the sign-on calls are slowed.
            server.setDelay(2000);
            Browser browser = new Browser();
            browser.get("/idp/authn");
            assertTrue(browser.post("pf.username", "alice", "pf.pass", "1234111111", "pf.ok", "").contains("subject=alice"),
                    browser.page);
            // Later calls stay on the failover server without waiting for the primary.
            long start = System.currentTimeMillis();
            browser.get("/idp/authn");
            browser.post("pf.username", "alice", "pf.pass", "1234111111", "pf.ok", "");
            // 500 ms equals the read timeout, so finishing faster shows that no call waited on the
            // primary.
            assertTrue(browser.page.contains("subject=alice") && System.currentTimeMillis() - start < 500, browser.page);
        } finally {
            // Stopped here because stop in @AfterEach handles only server and host.
            failover.stop();
        }
    }
}

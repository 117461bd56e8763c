/*
 * Runs IWAAuthenticationAdapter through Host against a Kerberos KDC started once for the class,
 * acting as a browser through an HttpClient that keeps cookies. Each test configures a mode (NTLM,
 * Kerberos or Both), starts a host and drives /idp/authn. Requests carry no header, NTLM Type 1
 * and Type 3 messages built with jcifs, or a SPNEGO token obtained from the KDC. The tests then
 * check status codes, the WWW-Authenticate schemes offered and the SUCCESS or FAILURE body. The
 * KDC and its realm file are shared by all tests, and each host is stopped after its test.
 */
package com.teltatec.adapters.iwa.idp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import standin.Host;
import standin.KerberosKdc;
import standin.SpnegoToken;

class IWAAuthenticationAdapterTest {

    private static final String ADAPTER = IWAAuthenticationAdapter.class.getName();
    private static KerberosKdc kdc;
    private Host host;
    private HttpClient browser;

    @BeforeAll
    static void startKdc() throws Exception {
        // Binding port 0 and closing the socket picks a free port for the KDC.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties kdcSettings = new Properties();
        kdcSettings.setProperty("realm", "EXAMPLE.COM");
        kdcSettings.setProperty("port", String.valueOf(port));
        // principal.<name> entries give each principal's password: the HTTP/localhost service and
        // the user alice.
        kdcSettings.setProperty("principal.HTTP/localhost", "Http-Secret1");
        kdcSettings.setProperty("principal.alice", "Alice-Pass1");
        kdc = KerberosKdc.start(kdcSettings);
        // Realm EXAMPLE.COM is mapped to the KDC address and to the same service account and
        // password the KDC holds; the file's path goes in kerberos.realms.file, which stopKdc
        // clears.
        Path realms = Files.createTempFile("realms", ".properties");
        Files.writeString(realms, "EXAMPLE.COM.kdc=127.0.0.1:" + port + "\nEXAMPLE.COM.account=HTTP/localhost\n"
                + "EXAMPLE.COM.password=Http-Secret1\n");
        System.setProperty("kerberos.realms.file", realms.toString());
    }

    @AfterAll
    static void stopKdc() throws Exception {
        kdc.stop();
        System.clearProperty("kerberos.realms.file");
    }

    /**
     * Tests that restart the host stop the first one themselves; this stops whichever host is
     * current.
     */
    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Base settings for a mode: realm EXAMPLE.COM and one NTLM Details row (user name IWAHOST),
     * which NTLM and Both require.
     */
    private static Properties config(String type) {
        Properties config = new Properties();
        config.setProperty("Enabled Authentication Types", type);
        config.setProperty("Domain/Realm Name", "EXAMPLE.COM");
        config.setProperty("NTLM Details.1.NTLM Username", "IWAHOST");
        config.setProperty("NTLM Details.1.NTLM Password", "Host-Secret1");
        return config;
    }

    private void start(Properties config) throws Exception {
        host = Host.start(ADAPTER, config, 0);
        // Each host gets a fresh cookie jar, so requests within a test share one server session,
        // as the handshake and the retry counting need, while tests stay apart.
        browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private HttpResponse<String> get(String authorization) throws Exception {
        // Every request goes to /idp/authn, and a null argument sends no Authorization header.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + "/idp/authn"));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Type 1, then Type 3 for the challenge the server sent. */
    private HttpResponse<String> ntlm(String user, String password) throws Exception {
        // The Type 1 message must draw a 401 carrying the server's Type 2 challenge.
        HttpResponse<String> challenge = get("NTLM " + Base64.getEncoder().encodeToString(new Type1Message().toByteArray()));
        assertEquals(401, challenge.statusCode());
        // substring(5) drops "NTLM " from the header, leaving the Base64 Type 2 message.
        String type2 = challenge.headers().firstValue("WWW-Authenticate").orElseThrow().substring(5);
        // The Type 3 answer is computed from that challenge with the given password, domain
        // EXAMPLE and workstation WS1, so a wrong password yields a response the server rejects.
        Type3Message type3 = new Type3Message(new Type2Message(Base64.getDecoder().decode(type2)), password, "EXAMPLE",
                user, "WS1", 0);
        return get("NTLM " + Base64.getEncoder().encodeToString(type3.toByteArray()));
    }

    @Test
    void adminFormRefusesInvalidSettings() throws Exception {
        // NTLM mode without an NTLM Details row gives exactly this one error.
        Properties config = config("NTLM");
        config.remove("NTLM Details.1.NTLM Username");
        config.remove("NTLM Details.1.NTLM Password");
        assertEquals(List.of("NTLM Details must be provided when Authentication Type 'NTLM' or 'Both' is selected."),
                Host.validate(ADAPTER, config));
        config = config("Both");
        // Three rules are broken at once: a 21-character user name over the 15 limit, node index
        // 70000 over 65535, and 11 retries over 10; each error is checked by membership.
        config.setProperty("NTLM Details.1.NTLM Username", "A-VERY-LONG-HOST-NAME");
        config.setProperty("NTLM Details.1.Node Index", "70000");
        config.setProperty("NTLM Challenge Retries", "11");
        List<String> errors = Host.validate(ADAPTER, config);
        assertTrue(errors.contains("15 Character Limitation for NTLM Username"), errors.toString());
        assertTrue(errors.contains("'Node Index' must be between 0 and 65535."), errors.toString());
        assertTrue(errors.contains("'NTLM Challenge Retries' must be between 1 and 10."), errors.toString());
        config = config("Both");
        // Two rows sharing node index 1 are rejected, and the error names the value.
        config.setProperty("NTLM Details.1.Node Index", "1");
        config.setProperty("NTLM Details.2.NTLM Username", "IWAHOST2");
        config.setProperty("NTLM Details.2.NTLM Password", "x");
        config.setProperty("NTLM Details.2.Node Index", "1");
        assertEquals(List.of("Duplicate Node Index value: 1"), Host.validate(ADAPTER, config));
    }

    @Test
    void challengesUntilTheRetriesAreUsedThenRedirectsToTheErrorUrl() throws Exception {
        Properties config = config("Both");
        // With 2 retries, two bare requests are challenged, the third redirects to the error URL,
        // and the fourth is challenged again.
        config.setProperty("NTLM Challenge Retries", "2");
        config.setProperty("Error URL Redirect", "http://127.0.0.1/error");
        start(config);
        // startSSO.ping must redirect to the adapter's /idp/authn endpoint.
        HttpResponse<String> started = browser.send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + host.getPort() + "/idp/startSSO.ping")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, started.statusCode());
        assertTrue(started.headers().firstValue("Location").orElseThrow().endsWith("/idp/authn"));
        for (int i = 0; i < 2; i++) {
            HttpResponse<String> response = get(null);
            assertEquals(401, response.statusCode());
            // Both mode offers Negotiate first, then NTLM.
            assertEquals(List.of("Negotiate", "NTLM"), response.headers().allValues("WWW-Authenticate"));
        }
        HttpResponse<String> failed = get(null);
        assertEquals(302, failed.statusCode());
        // The error redirect carries the resume URL and the failure message, form-encoded.
        assertTrue(failed.headers().firstValue("Location").orElseThrow()
                .startsWith("http://127.0.0.1/error?resumeURL=%2Fidp%2Fauthn&errorMessage=Logon+failed+after+2+attempts."));
        // After the redirect the count starts over, so the next bare request is challenged again.
        assertEquals(401, get(null).statusCode());
    }

    @Test
    void ntlmLogsTheUserIn() throws Exception {
        start(config("Both"));
        HttpResponse<String> response = ntlm("alice", "Alice-Pass1");
        // The body gives the outcome and the returned attributes: realm and user name.
        assertEquals("SUCCESS\nDomain/Realm Name=EXAMPLE.COM\nUsername=alice\n", response.body());
    }

    @Test
    void ntlmWrongPasswordIsChallengedAgainThenFails() throws Exception {
        start(config("NTLM"));
        // an earlier login in the same browser session does not carry over to a new handshake
        assertEquals(200, ntlm("bob", "Bob-Pass1").statusCode());
        // With no retries setting, each of three failed handshakes gets a fresh NTLM-only
        // challenge and the fourth ends in FAILURE.
        for (int i = 0; i < 3; i++) {
            HttpResponse<String> refused = ntlm("alice", "wrong");
            assertEquals(401, refused.statusCode());
            assertEquals(List.of("NTLM"), refused.headers().allValues("WWW-Authenticate"));
        }
        assertEquals("FAILURE\n", ntlm("alice", "wrong").body());
    }

    @Test
    void kerberosTicketLogsTheUserIn() throws Exception {
        start(config("Kerberos"));
        // The SPNEGO token is obtained from the KDC as alice for service HTTP/localhost, the
        // account the realm file configures.
        byte[] token = SpnegoToken.token("alice", "Alice-Pass1", "HTTP/localhost", "EXAMPLE.COM", "127.0.0.1:" + kdc.getPort());
        HttpResponse<String> response = get("Negotiate " + Base64.getEncoder().encodeToString(token));
        assertEquals("SUCCESS\nDomain/Realm Name=EXAMPLE.COM\nUsername=alice\n", response.body());
    }

    @Test
    void badKerberosTicketGivesTheTemplateOrTheNtlmFallbackAsTheModeSays() throws Exception {
        // A few bytes that the validator cannot accept as a ticket.
        String badTicket = "Negotiate " + Base64.getEncoder().encodeToString(new byte[] {0x60, 0x03, 0x06, 0x01, 0x00});
        Properties config = config("Kerberos");
        // With Kerberos Only Error Template on, a rejected ticket in Kerberos mode renders an
        // error page instead of a challenge.
        config.setProperty("Kerberos Only Error Template", "true");
        start(config);
        HttpResponse<String> kerberosOnly = get(badTicket);
        assertTrue(kerberosOnly.body().contains("Windows sign-in (Kerberos) did not succeed"), kerberosOnly.body());
        host.stop();
        start(config("Both"));
        // In Both mode the rejected ticket falls back to NTLM: a 401 that offers only NTLM, with
        // Negotiate no longer offered.
        HttpResponse<String> both = get(badTicket);
        assertEquals(401, both.statusCode());
        assertEquals(List.of("NTLM"), both.headers().allValues("WWW-Authenticate"));
    }

    @Test
    void modeDecidesTheSchemesOffered() throws Exception {
        start(config("NTLM"));
        assertEquals(List.of("NTLM"), get(null).headers().allValues("WWW-Authenticate"));
        host.stop();
        start(config("Kerberos"));
        assertEquals(List.of("Negotiate"), get(null).headers().allValues("WWW-Authenticate"));
        // An NTLM message sent while only Kerberos is enabled ends in FAILURE rather than a
        // challenge.
        String type1 = "NTLM " + Base64.getEncoder().encodeToString(new Type1Message().toByteArray());
        assertEquals("FAILURE\n", get(type1).body());
    }
}

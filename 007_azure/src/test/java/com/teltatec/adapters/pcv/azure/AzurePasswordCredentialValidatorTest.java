/*
 * Runs the validator end to end inside a host runner, against a local directory server that is
 * started once for all tests. config() points every endpoint at that server, and pcv() posts one
 * credential pair to a freshly started host and returns its status and body. The tests cover the
 * proxy configuration checks, user attributes and paged groups, UTF-8 credentials, refusal
 * messages taken from error bodies, the error handler's fallback, a Graph error, and an
 * unreachable login URL.
 */
package com.teltatec.adapters.pcv.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.DirectoryServer;
import standin.Host;

class AzurePasswordCredentialValidatorTest {

    private static final String PCV = AzurePasswordCredentialValidator.class.getName();

    private static DirectoryServer directory;

    @BeforeAll
    static void startDirectory() throws Exception {
        // The port is passed as 0, and config() reads the real one through getPort().
        directory = DirectoryServer.start("stubs/conf/directory.properties", 0);
    }

    @AfterAll
    static void stopDirectory() {
        directory.stop();
    }

    /**
     * Extra arguments are name/value pairs that override the base settings, e.g. config("Proxy
     * Settings", "Custom"). An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static Properties config(String... extra) {
        String base = "http://127.0.0.1:" + directory.getPort();
        Properties config = new Properties();
        config.setProperty("Domain", "contoso");
        config.setProperty("Application Id", "3f2a7c1e-app");
        config.setProperty("Application Key", "app-secret-1");
        config.setProperty("Microsoft Login Base URL", base + "/");
        config.setProperty("User Attributes Endpoint", base + "/v1.0/me");
        config.setProperty("Group Membership Endpoint", base + "/v1.0/me/memberOf");
        // Requests go straight to the local server.
        config.setProperty("Proxy Settings", "No Proxy");
        for (int i = 0; i < extra.length; i += 2) {
            config.setProperty(extra[i], extra[i + 1]);
        }
        return config;
    }

    /** POST /pcv to a host runner serving the validator with this configuration: status and body. */
    private static String pcv(Properties config, String username, String password) throws Exception {
        // A new host per call makes sure each request runs with exactly this configuration; the
        // finally block stops it even if send throws.
        Host host = Host.start(PCV, config, 0);
        try {
            // Encoding as UTF-8 sends "jörg@..." as "j%C3%B6rg%40...", which the non-ASCII test
            // relies on.
            String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + "/pcv"))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString(form)).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // The result is "status\nbody". The refusal tests expect "401\n<reason>\n", so the
            // body ends with a newline.
            return response.statusCode() + "\n" + response.body();
        } finally {
            host.stop();
        }
    }

    @Test
    void proxyModeCustomNeedsHostAndPort() throws Exception {
        // With neither custom field set there is one combined message; with just one set, the
        // message names the one that is missing.
        assertEquals(List.of("'Custom Proxy Host' and 'Custom Proxy Port' are required if the proxy mode is 'Custom'."),
                Host.validate(PCV, config("Proxy Settings", "Custom")));
        assertEquals(List.of("'Custom Proxy Host' is required if the proxy mode is 'Custom'."),
                Host.validate(PCV, config("Proxy Settings", "Custom", "Custom Proxy Port", "3128")));
        assertEquals(List.of("'Custom Proxy Port' is required if the proxy mode is 'Custom'."),
                Host.validate(PCV, config("Proxy Settings", "Custom", "Custom Proxy Host", "proxy.example")));
        // The default "No Proxy" configuration produces no validation messages.
        assertEquals(List.of(), Host.validate(PCV, config()));
    }

    @Test
    void validUserGetsAttributesAndGroupsOfAllPages() throws Exception {
        String result = pcv(config(), "alice@contoso.example", "Alice-Pass1");
        // Splitting on \R accepts both LF and CRLF line endings.
        List<String> lines = Arrays.asList(result.split("\\R"));
        assertEquals("200", lines.get(0));
        assertTrue(lines.containsAll(List.of("displayName=Alice Archer", "givenName=Alice", "surname=Archer",
                "mail=alice@contoso.example", "userPrincipalName=alice@contoso.example", "username=alice@contoso.example")));
        // five groups, two a page: three pages joined through odata.nextLink
        assertEquals(5, lines.stream().filter(line -> line.startsWith("memberOf=")).count());
        assertTrue(lines.containsAll(List.of("memberOf=Sales", "memberOf=Managers")));

        // With group retrieval disabled, the user's attributes still come back but no memberOf
        // lines appear.
        String withoutGroups = pcv(config("Disable user group retrieval", "true"), "alice@contoso.example", "Alice-Pass1");
        assertTrue(withoutGroups.startsWith("200\n") && withoutGroups.contains("mail=alice@contoso.example"));
        assertTrue(!withoutGroups.contains("memberOf"));
    }

    @Test
    void nonAsciiCredentialsReachTheDirectoryAsUtf8() throws Exception {
        String result = pcv(config(), "jörg@contoso.example", "Grüße-2");
        // The result is passed as the assertion message, so a failure shows the whole body.
        assertTrue(result.startsWith("200\n") && result.contains("surname=Müller"), result);
    }

    @Test
    void directoryRefusalsBecomeTheReasonFromTheErrorBody() throws Exception {
        // Each reason is the error, the codes and the first description line as AzureErrorHandler
        // builds them, e.g. "invalid_grant [50126]: " followed by that line.
        assertEquals("401\ninvalid_grant [50126]: AADSTS50126: Error validating credentials due to invalid username or password.\n",
                pcv(config(), "alice@contoso.example", "wrong"));
        assertEquals("401\ninvalid_grant [50034]: AADSTS50034: The user account does not exist in the directory.\n",
                pcv(config(), "nobody@contoso.example", "x"));
        assertEquals("401\ninvalid_grant [50057]: AADSTS50057: The user account is disabled.\n",
                pcv(config(), "bob@contoso.example", "Bob-Pass3"));
        // A wrong Application Key is refused as invalid_client, not as a user error.
        assertEquals("401\ninvalid_client [7000215]: AADSTS7000215: Invalid client secret provided.\n",
                pcv(config("Application Key", "other"), "alice@contoso.example", "Alice-Pass1"));
    }

    @Test
    void failuresWithoutAnErrorBodyKeepTheirMessage() {
        AzureErrorHandler handler = new AzureErrorHandler(new JacksonJsonParser());
        // This body parses but has no "error" entry, so the message passes through unchanged.
        assertEquals("There was no access token present in the response from Azure.", handler.buildException(
                new SaasServiceException("{\"token_type\":\"Bearer\"}", "There was no access token present in the response from Azure."))
                .getMessage());
        // This constructor leaves the response body null, so no parsing is attempted.
        assertEquals("Unable to read response", handler.buildException(
                new SaasServiceException("Unable to read response", new IllegalStateException())).getMessage());
    }

    @Test
    void graphErrorIsRefusedNotTakenForAttributes() throws Exception {
        // The attributes path is unknown to the server, and the error it returns must refuse the
        // login instead of being read as attributes.
        String result = pcv(config("User Attributes Endpoint", "http://127.0.0.1:" + directory.getPort() + "/v1.0/nowhere"),
                "alice@contoso.example", "Alice-Pass1");
        assertTrue(result.startsWith("401\n") && result.contains("Request_ResourceNotFound"), result);
    }

    @Test
    void unreachableDirectoryIsRefused() throws Exception {
        // The login URL points at port 1, where the test expects no listener, so the connection
        // fails.
        assertEquals("401\nUnable to execute request\n",
                pcv(config("Microsoft Login Base URL", "http://127.0.0.1:1/"), "alice@contoso.example", "Alice-Pass1"));
    }
}

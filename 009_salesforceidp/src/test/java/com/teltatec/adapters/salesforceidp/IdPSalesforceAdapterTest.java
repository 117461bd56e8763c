/*
 * Tests the Salesforce IdP adapter against a local SalesforceServer started once for the class
 * from stubs/conf/salesforce-org.properties with port 0, its port read back through getPort. Each
 * login starts a Host running the adapter with the given settings, sends a browser-like request to
 * /idp/startSSO.ping with a session id and API endpoint, follows redirects with a cookie store,
 * and reduces the final answer to status, path and body for string checks. Other cases pass the
 * admin settings to Host.validate and compare the returned error list, covering org id length, an
 * empty table, duplicates, matching on the 15-character form, and refused orgs, sessions and
 * endpoints.
 */
package com.teltatec.adapters.salesforceidp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.SalesforceServer;

class IdPSalesforceAdapterTest {

    private static final String ADAPTER = IdPSalesforceAdapter.class.getName();
    private static final String ORGS = "Allowed Organization(s).";
    /**
     * An 18-character org id; its first 15 characters are the 15-character form used in the
     * matching tests.
     */
    private static final String ACME = "00D5e000000AcmeEAA";

    private static SalesforceServer salesforce;

    @BeforeAll
    static void startSalesforce() throws Exception {
        salesforce = SalesforceServer.start("stubs/conf/salesforce-org.properties", 0);
    }

    @AfterAll
    static void stopSalesforce() {
        salesforce.stop();
    }

    /**
     * Reads the arguments as name, value, name, value; an odd count ends in
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static Properties config(String... settings) {
        Properties config = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            config.setProperty(settings[i], settings[i + 1]);
        }
        return config;
    }

    /**
     * The endpoint path ends with the org id, which is checked against the allowed table; scheme
     * and host vary to test the endpoint rule, while the port always reaches the local server.
     */
    private static String endpoint(String scheme, String host, String orgId) {
        return scheme + "://" + host + ":" + salesforce.getPort() + "/services/Soap/u/20.0/" + orgId;
    }

    /** The start request with sid and apiendpoint, the redirect followed with the session cookie: status and body. */
    private static String login(Properties config, String sid, String apiEndpoint) throws Exception {
        // A fresh Host for each login, stopped in finally, so settings never carry over between
        // calls and a failed request still stops the host.
        Host host = Host.start(ADAPTER, config, 0);
        try {
            // The CookieManager keeps the session cookie set before the redirect; Redirect.NORMAL
            // follows redirects except from https to http.
            HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
            HttpResponse<String> response = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort()
                    + "/idp/startSSO.ping?sid=" + sid + "&apiendpoint=" + URLEncoder.encode(apiEndpoint, StandardCharsets.UTF_8)))
                    .build(), HttpResponse.BodyHandlers.ofString());
            // Example: a successful login gives "200 /idp/authn", a newline, then the body; a
            // refused endpoint stays on /idp/startSSO.ping with status 500.
            return response.statusCode() + " " + response.uri().getPath() + "\n" + response.body();
        } finally {
            host.stop();
        }
    }

    @Test
    void adminFormRefusesBadOrgTables() throws Exception {
        // A 14-character id breaks the length rule, a table with no rows has its own error, and
        // the same id entered twice is named once in the duplicate error.
        assertEquals(List.of("Org IDs must be 15 or 18 characters long."),
                Host.validate(ADAPTER, config(ORGS + "1.Org ID", "00D5e000000Acm")));
        assertEquals(List.of("Allowed Organization(s) cannot be empty."), Host.validate(ADAPTER, config()));
        assertEquals(List.of("Duplicate entries detected for the following Organization(s): " + ACME),
                Host.validate(ADAPTER, config(ORGS + "1.Org ID", ACME, ORGS + "2.Org ID", ACME)));
    }

    @Test
    void sessionOfAnAllowedOrgGivesTheUsersAttributes() throws Exception {
        // Retrieve Role and Profile Names set to true adds roleName and profileName; each
        // attribute is searched between newlines so it cannot match part of a longer line.
        String result = login(config(ORGS + "1.Org ID", ACME, "Retrieve Role and Profile Names", "true"),
                "alice-session-1", endpoint("https", "na1.salesforce.com", ACME));
        assertTrue(result.startsWith("200 /idp/authn\nSUCCESS\n"), result);
        for (String line : List.of("subject=alice@acme.example", "userEmail=alice@acme.example", "userFullName=Alice Archer",
                "userId=0055e000001AlicAAA", "currencySymbol=$", "orgId=" + ACME, "orgName=Acme Inc",
                "profileId=00e5e000000SysAAA", "profileName=System Administrator", "roleId=00E5e000000CeoAAA",
                "roleName=CEO", "userLanguage=en_US", "userLocale=en_US", "userTimeZone=America/Los_Angeles",
                "userType=Standard", "userUiSkin=Theme3")) {
            assertTrue(result.contains("\n" + line + "\n"), line);
        }

        // Without that setting the role and profile ids are still sent, but their names are left
        // out.
        String withoutNames = login(config(ORGS + "1.Org ID", ACME), "alice-session-1", endpoint("https", "na1.salesforce.com", ACME));
        assertTrue(withoutNames.contains("\nroleId=") && !withoutNames.contains("roleName") && !withoutNames.contains("profileName"));
    }

    @Test
    void orgIdsMatchInTheir15CharacterFormTrimmed() throws Exception {
        // A padded 18-character id is 20 characters yet passes, so ids are trimmed before the
        // length check.
        assertEquals(List.of(), Host.validate(ADAPTER, config(ORGS + "1.Org ID", "00D5e000000Acme")));
        assertEquals(List.of(), Host.validate(ADAPTER, config(ORGS + "1.Org ID", " " + ACME + " ")));
        // Each form must match the 18-character id in the endpoint: the 15-character id, the
        // padded 18-character id, and the 15-character id with a leading space.
        for (String allowed : List.of("00D5e000000Acme", " " + ACME + " ", " 00D5e000000Acme")) {
            assertTrue(login(config(ORGS + "1.Org ID", allowed), "alice-session-1", endpoint("https", "na1.salesforce.com", ACME))
                    .contains("\nSUCCESS\n"), allowed);
        }
        // the 18-character forms differ only in their last 3 characters, so these are one org
        assertTrue(login(config(ORGS + "1.Org ID", "00D5e000000AcmeXYZ"), "alice-session-1",
                endpoint("https", "na1.salesforce.com", ACME)).contains("\nSUCCESS\n"));
    }

    @Test
    void refusedLogins() throws Exception {
        Properties config = config(ORGS + "1.Org ID", ACME);
        // An org outside the table is named in the error, and the whole response is compared, so
        // the body must end right after the error line.
        assertEquals("500 /idp/authn\nFAILURE\nerrorMessage=Invalid Salesforce Organization: 00D5e000000OthrEAA\n",
                login(config, "olga-session-2", endpoint("https", "na1.salesforce.com", "00D5e000000OthrEAA")));
        // The org is allowed here, but the expired session fails when the user attributes are
        // fetched, and the adapter answers with a generic message.
        assertEquals("500 /idp/authn\nFAILURE\nerrorMessage=Unable to retrieve user attributes.\n",
                login(config, "expired-session", endpoint("https", "na1.salesforce.com", ACME)));
        Exception fault = assertThrows(Exception.class,
                () -> new SalesForceService().getUserAttributes("expired-session", endpoint("https", "na1.salesforce.com", ACME), false));
        assertTrue(fault.getMessage().contains("INVALID_SESSION_ID: Invalid Session ID"), fault.getMessage());
        // Plain http to a salesforce.com host and https to an address outside salesforce.com are
        // both refused on the start page itself, before any redirect; the message echoes the
        // endpoint and has two spaces before "Only", which the exact comparison requires.
        for (String endpoint : List.of(endpoint("http", "na1.salesforce.com", ACME), endpoint("https", "127.0.0.1", ACME))) {
            assertEquals("500 /idp/startSSO.ping\nFAILURE\nerrorMessage=Invalid apiendpoint request parameter (" + endpoint
                    + ").  Only salesforce.com SSL URLs are allowed.\n", login(config, "alice-session-1", endpoint));
        }
    }
}

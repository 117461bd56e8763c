/*
 * Drives CorebloxSPAdapter end to end through CorebloxRig, which is built from the adapter class
 * name plus alternating setting names and values and exposes a token service as rig.cts. The tests
 * create, inspect and delete sessions in that token service. Each test opens a rig in
 * try-with-resources so it is closed after the assertions, sends browser requests through rig.get,
 * and reads back the response body, the redirect location or the cookies the adapter set. The last
 * two tests use no rig and call Host directly, running the adapter's Download action and its
 * admin-form validation on plain Properties.
 */
package com.teltatec.clientservices.product.coreblox.sp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltatec.clientservices.product.coreblox.CorebloxRig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.teltatec.opentoken.Agent;
import com.teltatec.opentoken.AgentConfiguration;

import standin.Host;

class CorebloxSPAdapterTest {

    /**
     * The rig and Host both identify the adapter by its fully qualified class name.
     */
    private static final String ADAPTER = CorebloxSPAdapter.class.getName();
    /**
     * Single sign-on request shared by most tests: attr.* parameters carry the user's attributes
     * (userId alice, and mail with its @ percent-encoded), and target is where the adapter sends
     * the browser afterwards.
     */
    private static final String SSO = "/sp/sso?attr.userId=alice&attr.mail=alice%40example.com&target=http://app/";

    /**
     * Settings are passed as name, value pairs in order, e.g. rig("Send Session Attributes",
     * "true"); tests that need no extra settings call it with no arguments.
     */
    private static CorebloxRig rig(String... settings) throws Exception {
        return new CorebloxRig(ADAPTER, settings);
    }

    private static String target(HttpResponse<String> response) {
        return response.body().split("\n")[0].substring("target=".length());
    }

    /**
     * Reads an OpenToken with an agent keyed by the same password the OpenToken tests configure
     * ("otk-pw") and returns its attributes as a map, where the user id appears under subject.
     */
    private static Map<String, Object> openToken(String token) throws Exception {
        AgentConfiguration config = new AgentConfiguration(false);
        config.setPassword("otk-pw");
        return new Agent(config).readToken(token);
    }

    @Test
    void ssoCreatesTheSessionAndSendsAnOpenToken() throws Exception {
        // With no transfer method set, OpenToken transfer appends the token to the target as a
        // query parameter named by OpenToken Name, as the assertion below expects.
        try (CorebloxRig rig = rig("Send extended attributes", "OpenToken", "OpenToken Name", "OTK", "OpenToken Password", "otk-pw")) {
            String target = target(rig.get(rig.url(SSO)));
            // The SMSESSION cookie holds the session token, and the token service must know it.
            String token = rig.cookie("SMSESSION");
            assertTrue(rig.cts.hasSession(token));
            assertTrue(target.startsWith("http://app/?OTK="), target);
            Map<String, Object> otk = openToken(URLDecoder.decode(target.substring(16), StandardCharsets.UTF_8));
            assertEquals("alice", otk.get("subject"));
            assertEquals("alice@example.com", otk.get("mail"));
        }
    }

    /** Attributes outside the CoreBlox keys go to the token service as session attributes only with "Send Session Attributes". */
    @Test
    void sessionAttributesOnlyWhenEnabled() throws Exception {
        // Runs the same SSO with the setting on and off; userId is expected among userAttributes
        // either way, while mail lands in sessionAttributes only for "true".
        for (String send : List.of("true", "false")) {
            try (CorebloxRig rig = rig("Send Session Attributes", send)) {
                rig.get(rig.url(SSO));
                // Reads the stored session straight from the token service by cookie name and
                // token; the token is Base64 (see cookieProviderRoundTrip), so it is URL-encoded
                // before going into the path.
                String session = rig.get("http://127.0.0.1:" + rig.cts.getPort() + "/token/SMSESSION/"
                        + URLEncoder.encode(rig.cookie("SMSESSION"), StandardCharsets.UTF_8)).body();
                // Only the end of the JSON is checked, so earlier fields of the session are free
                // to vary.
                assertTrue(session.endsWith("\"userAttributes\":{\"userId\":\"alice\"},\"sessionAttributes\":"
                        + (send.equals("true") ? "{\"mail\":\"alice@example.com\"}}" : "{}}")), session);
            }
        }
    }

    @Test
    void extendedAttributesAsCookiesQueryOrPostedToken() throws Exception {
        // Cookie transfer leaves the target untouched and sets each extended attribute as a cookie
        // for the configured domain, with the value still percent-encoded.
        try (CorebloxRig rig = rig("Send extended attributes", "Cookie", "Cookie Domain", "127.0.0.1")) {
            assertEquals("http://app/", target(rig.get(rig.url(SSO))));
            assertEquals("alice%40example.com", rig.cookie("mail"));
        }
        // Query Parameter transfer appends the attributes, userId included, to the target URL.
        try (CorebloxRig rig = rig("Send extended attributes", "Query Parameter")) {
            String target = target(rig.get(rig.url(SSO)));
            assertTrue(target.contains("mail=alice%40example.com") && target.contains("userId=alice"), target);
        }
        try (CorebloxRig rig = rig("Send extended attributes", "OpenToken", "OpenToken Name", "OTK", "OpenToken Password", "otk-pw",
                "OpenToken Transfer Method", "Cookie")) {
            // With the Cookie transfer method the OpenToken travels in a cookie named OTK instead
            // of in the target URL.
            rig.get(rig.url(SSO));
            assertEquals("alice", openToken(URLDecoder.decode(rig.cookie("OTK"), StandardCharsets.UTF_8)).get("subject"));
        }
        try (CorebloxRig rig = rig("Send extended attributes", "OpenToken", "OpenToken Name", "OTK", "OpenToken Password", "otk-pw",
                "OpenToken Transfer Method", "POST")) {
            // POST transfer answers with an HTML form aimed at the target, carrying the token in a
            // field named OTK.
            String form = rig.get(rig.url(SSO)).body();
            assertTrue(form.contains("action=\"http://app/\""), form);
            // (?s) lets . cross line breaks, so the whole form is replaced by the captured value
            // of the OTK field; that value is read as is, with no URL decoding.
            String value = form.replaceAll("(?s).*name=\"OTK\" value=\"([^\"]*)\".*", "$1");
            assertEquals("alice", openToken(value).get("subject"));
        }
    }

    /** A row whose context and filter match sets the resource for this request only. */
    @Test
    void protectedResourceRowsSelectTheAuthorizedResource() throws Exception {
        // Row 1 applies only when authn.context is urn:sales and dept is Sales or Support, and
        // then supplies resource /sales/, instance web and action GET for the authorize request.
        try (CorebloxRig rig = rig("Perform Authorize Request", "true", "Ignore Session Cookie", "true",
                "Protected Resource Mapping Table.1.Auth Context", "urn:sales",
                "Protected Resource Mapping Table.1.Attribute Filter", "${dept}='Sales' OR ${dept}='Support'",
                "Protected Resource Mapping Table.1.Resource", "/sales/",
                "Protected Resource Mapping Table.1.Instance", "web",
                "Protected Resource Mapping Table.1.Action", "GET")) {
            // dept is appended per request, so one prefix serves the matching, the non-matching
            // and the quoted case.
            String bob = "/sp/sso?attr.userId=bob&authn.context=urn:sales&target=http://app/&attr.dept=";
            // Sales satisfies the filter, so bob is authorized for /sales/.
            assertEquals(200, rig.get(rig.url(bob + "Sales")).statusCode());
            // no row matches: the configured /protected/, which bob may not use
            HttpResponse<String> response = rig.get(rig.url(bob + "Marketing"));
            // The refusal surfaces as a 500 whose body names NOT_AUTHORIZED.
            assertEquals(500, response.statusCode());
            assertTrue(response.body().contains("NOT_AUTHORIZED"), response.body());
            // a value with a quote stays a string in the script
            assertEquals(500, rig.get(rig.url(bob + "x'%20%7C%7C%20'a")).statusCode());
        }
    }

    @Test
    void cookieProviderRoundTrip() throws Exception {
        // The original request path is sent to the provider under the parameter named by Cookie
        // Provider Target Parameter.
        try (CorebloxRig rig = rig("Cookie Provider URL", "{cts}/provider", "Cookie Provider Target Parameter", "TARGET")) {
            HttpResponse<String> response = rig.get(rig.url(SSO));
            String token = rig.cookie("SMSESSION");
            // The cookie value is Base64 of the ASCII token, while the provider redirect carries
            // the decoded form.
            String decoded = new String(java.util.Base64.getDecoder().decode(token), StandardCharsets.US_ASCII);
            // After SSO the browser is sent to the cookie provider with the encoded SSO path
            // (/sp/sso) as TARGET and the raw token as SMSESSION.
            assertTrue(rig.location(response).endsWith("/provider?TARGET=%2Fsp%2Fsso&SMSESSION=" + decoded), rig.location(response));
            // Two follows go to the provider and back to /sp/sso; the resumed request still yields
            // the target from the original query, which TARGET did not carry.
            assertEquals("target=http://app/\nauthnBean=null\n", rig.follow(rig.follow(response)).body());
            // The round trip must not replace the session token.
            assertEquals(token, rig.cookie("SMSESSION"));
        }
    }

    @Test
    void accountLinking() throws Exception {
        try (CorebloxRig rig = rig()) {
            // A session created directly in the token service and set as the browser's token makes
            // lookup return that session's user.
            rig.setToken(rig.cts.createSession("alice"));
            assertEquals("localUserId=alice\n", rig.get(rig.url("/sp/lookup")).body());
            // LOGGEDOFF is the value logout leaves in the cookie; with it lookup finds no user and
            // redirects to a /link URL, passing the path to resume and the partner IdP's entity
            // id.
            rig.setToken("LOGGEDOFF");
            HttpResponse<String> response = rig.get(rig.url("/sp/lookup?partner.entityid=idp1"));
            assertTrue(rig.location(response).endsWith("/link?resumePath=%2Fsp%2Flookup&partnerIdpEntityId=idp1"), rig.location(response));
        }
    }

    @Test
    void logoutDeletesTheToken() throws Exception {
        try (CorebloxRig rig = rig()) {
            String token = rig.cts.createSession("alice");
            rig.setToken(token);
            // Logout reports logout=true, removes the session from the token service and
            // overwrites the cookie with LOGGEDOFF.
            assertEquals("logout=true\n", rig.get(rig.url("/sp/logout")).body());
            assertFalse(rig.cts.hasSession(token));
            assertEquals("LOGGEDOFF", rig.cookie("SMSESSION"));
        }
    }

    @Test
    void downloadWritesTheAgentConfiguration() throws Exception {
        // The Download action returns agent settings as properties text, which Properties.load
        // parses below.
        Properties config = new Properties();
        config.setProperty("OpenToken Name", "OTK");
        config.setProperty("OpenToken Password", "otk-pw");
        config.setProperty("Cookie Domain", ".example.com");
        Properties agent = new Properties();
        agent.load(new java.io.StringReader(Host.action(ADAPTER, config, "Download")));
        assertEquals("OTK", agent.getProperty("token-name"));
        assertEquals("2", agent.getProperty("cipher-suite"));
        assertEquals(".example.com", agent.getProperty("cookie-domain"));
        assertEquals("true", agent.getProperty("obfuscate-password"));
        assertFalse(agent.getProperty("password").contains("otk-pw"));
        config.remove("OpenToken Password");
        // Without OpenToken Password, Download fails with a runtime exception instead of returning
        // settings.
        assertThrows(RuntimeException.class, () -> Host.action(ADAPTER, config, "Download"));
    }

    @Test
    void adminFormRules() throws Exception {
        // These base settings stay in place for every step; each later step adds or changes one
        // rule's input and checks the exact error list.
        Properties config = new Properties();
        config.setProperty("CoreBlox URL", "http://127.0.0.1:1");
        config.setProperty("Client certificate", "coreblox-client");
        config.setProperty("Cookie Name", "SMSESSION");
        config.setProperty("Account Link URL", "http://127.0.0.1:1/link");
        config.setProperty("Send extended attributes", "OpenToken");
        // OpenToken transfer with neither name nor password yields one error per missing field, in
        // this order.
        assertEquals(List.of("'OpenToken Name' has to be specified for sending extended attributes through OpenToken.",
                "'OpenToken Password' has to be specified for sending extended attributes through OpenToken."), Host.validate(ADAPTER, config));
        config.setProperty("Send extended attributes", "Cookie");
        config.setProperty("OpenToken Name", "OTK");
        // Cookie transfer needs Cookie Domain; with OpenToken Name now set, only the missing
        // domain is reported.
        assertEquals(List.of("The Extended Attribute Transfer Method is set to \"Cookie\" but no Cookie Domain is set."), Host.validate(ADAPTER, config));
        config.setProperty("Cookie Domain", ".example.com");
        // Once the domain is set, a named OpenToken with no password is reported; only the start
        // of that message is checked.
        assertTrue(Host.validate(ADAPTER, config).get(0).startsWith("OpenToken Password must be specified"));
        // Removing the name clears the password error, which leaves only the mapping row to
        // validate.
        config.remove("OpenToken Name");
        config.setProperty("Protected Resource Mapping Table.1.Auth Context", "urn:x");
        config.setProperty("Protected Resource Mapping Table.1.Resource", "/r/");
        config.setProperty("Protected Resource Mapping Table.1.Instance", "web");
        config.setProperty("Protected Resource Mapping Table.1.Action", "GET");
        // Terms of the form ${name}='value' joined by AND pass.
        config.setProperty("Protected Resource Mapping Table.1.Attribute Filter", "${a}='1' AND ${b}='2'");
        assertEquals(List.of(), Host.validate(ADAPTER, config));
        // Here =1 is unquoted and b lacks ${}, so the filter fails the format and the message
        // quotes the whole value.
        config.setProperty("Protected Resource Mapping Table.1.Attribute Filter", "${a}=1 OR b='2'");
        assertEquals(List.of("'Attribute Filter' with value '${a}=1 OR b='2'' must be of the format ${attribute1}='value1' AND ${attribute2}='value2'."),
                Host.validate(ADAPTER, config));
    }
}

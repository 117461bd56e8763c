/*
 * Runs the Facebook return handler inside Host and calls it over plain HTTP. Each test builds the
 * state parameter the way the browser returns it and sends a code, an error or neither. It then
 * checks either the 302 Location, compared as raw path and raw query, or a 400 status. Host is
 * started once for the class and stopped after all tests, so every test uses the same handler.
 */
package com.teltatec.webapp.facebook.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class FacebookAuthenticationHandlerTest {

    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed here, and every URL takes the port from getPort rather than from this
        // argument.
        host = Host.start(FacebookAuthenticationHandler.class.getName(), new Properties(), 0);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** The adapter sends its resume URL, URL-encoded, as the state; the browser brings it back encoded once more. */
    private static String state(String resumeUrl) {
        String once = URLEncoder.encode(resumeUrl, StandardCharsets.UTF_8);
        // Worked example: "/idp/authn?in.userid=joe" becomes "%2Fidp%2Fauthn%3Fin.userid%3Djoe"
        // and then "%252Fidp%252Fauthn%253Fin.userid%253Djoe", so one decoding of the query yields
        // the adapter's encoded state.
        return URLEncoder.encode(once, StandardCharsets.UTF_8);
    }

    private static HttpURLConnection get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + host.getPort() + "/handler?" + query)
                .toURL().openConnection();
        // Redirects are not followed, so the 302 status and its Location header stay readable.
        connection.setInstanceFollowRedirects(false);
        // Forces the exchange to complete here, so callers get a connection that has already been
        // answered.
        connection.getResponseCode();
        return connection;
    }

    @Test
    void codeIsHandedBackToTheAdapter() throws Exception {
        HttpURLConnection connection = get("code=C1&state=" + state("/idp/authn?in.userid=joe"));
        assertEquals(302, connection.getResponseCode());
        // The resume URL already has a query, so the code is appended with & rather than ?.
        // Comparing the raw path and raw query ignores any scheme or host and checks the encoding
        // as sent.
        assertEquals("/idp/authn?in.userid=joe&code=C1", URI.create(connection.getHeaderField("Location")).getRawPath()
                + "?" + URI.create(connection.getHeaderField("Location")).getRawQuery());
    }

    @Test
    void errorsRedirectWithTheirMessage() throws Exception {
        String unauth = get("error_reason=user_denied&error=access_denied&state=" + state("/idp/authn")).getHeaderField("Location");
        // access_denied maps to unauthMsg with error_reason in its text, and URLEncoder turns the
        // spaces into + and the colon into %3A.
        assertEquals("/idp/authn?unauthMsg=User+refused+to+authorize+access+to+Facebook+account%3A+user_denied",
                URI.create(unauth).getRawPath() + "?" + URI.create(unauth).getRawQuery());
        String scope = get("error=invalid_scope&error_description=bad&state=" + state("/idp/authn")).getHeaderField("Location");
        // invalid_scope maps to errorMsg and names the error code; error_description ("bad") does
        // not appear in the message.
        assertEquals("errorMsg=One+or+more+of+the+scope+permissions+specified+in+the+adapter+is+invalid%3A+invalid_scope",
                URI.create(scope).getRawQuery());
        // Any other error gets the generic message, even with no state at all; only the query is
        // compared.
        String other = get("error=server_error").getHeaderField("Location");
        assertEquals("errorMsg=There+was+a+problem+logging+into+Facebook", URI.create(other).getRawQuery());
    }

    @Test
    void untrustedOrIncompleteReturnsAreRefused() throws Exception {
        // Absolute and protocol-relative resume URLs are answered with 400, for a code and for an
        // error alike.
        assertEquals(400, get("code=C1&state=" + state("https://elsewhere.example/x")).getResponseCode());
        assertEquals(400, get("code=C1&state=" + state("//elsewhere.example/x")).getResponseCode());
        assertEquals(400, get("error=access_denied&state=" + state("https://elsewhere.example/x")).getResponseCode());
        // A state with neither code nor error, and a request with no state and no code, are
        // refused too.
        assertEquals(400, get("state=" + state("/idp/authn")).getResponseCode());
        assertEquals(400, get("loggedout=true").getResponseCode());
    }
}

/*
 * Each test builds a CorebloxRig with the adapter and extra settings, usually gives the browser an
 * SMSESSION cookie through setToken, and requests a host path. It then checks either the host's
 * line-based reply or the redirect Location. Because the rig never follows redirects, multi-hop
 * flows through the login page, the cookie provider and back are stepped one response at a time.
 * The last test only runs admin validation, with no rig.
 */
package com.teltatec.clientservices.product.coreblox.idp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltatec.clientservices.product.coreblox.CorebloxRig;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.Host;

class CorebloxIDPAdapterTest {

    private static final String ADAPTER = CorebloxIDPAdapter.class.getName();

    @Test
    void validCookieSignsOn() throws Exception {
        // The exact body must list the status line and then name=value lines in the order shown,
        // including the configured context and the extra mail attribute.
        try (CorebloxRig rig = new CorebloxRig(ADAPTER, "additional.attributes", "mail", "Authentication Context", "urn:pwd")) {
            rig.setToken(rig.cts.createSession("alice"));
            HttpResponse<String> response = rig.get(rig.url("/idp/authn"));
            assertEquals("SUCCESS\nmail=alice@example.com\norg.sourceid.saml20.adapter.idp.authn.authnCtx=urn:pwd\nuserId=alice\n", response.body());
        }
    }

    @Test
    void withoutSessionTheLoginUrlIsTriedOnce() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER)) {
            HttpResponse<String> response = rig.get(rig.url("/idp/authn"));
            String login = rig.location(response);
            // resumePath is the encoded "/idp/authn?pfLoginRedirect=true", the marker that tells
            // the adapter the user is back from the login page.
            assertTrue(login.endsWith("/login?resumePath=%2Fidp%2Fauthn%3FpfLoginRedirect%3Dtrue"), login);
            // the user signs on at the login page, which returns to the resume path
            response = rig.get(login + "&username=alice&password=pw");
            assertEquals(rig.url("/idp/authn?pfLoginRedirect=true"), rig.location(response));
            // The jar now holds the session the login set, so the resumed request succeeds.
            assertTrue(rig.follow(response).body().startsWith("SUCCESS\n"));

            // back from the login page still without a session: failure, sent to the error page
            rig.setToken("LOGGEDOFF");
            // LOGGEDOFF is not a valid session; this first request only triggers the login
            // redirect.
            rig.get(rig.url("/idp/authn"));
            response = rig.get(rig.url("/idp/authn?pfLoginRedirect=true"));
            // With the marker present, the adapter sends the user to the error page instead of the
            // login URL again.
            assertTrue(rig.location(response).contains("/error?errorMessage=Could+not+obtain+Session+Token"), rig.location(response));
        }
    }

    @Test
    void cookieProviderIsAskedBeforeTheLoginUrl() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER, "Cookie Provider URL", "{cts}/provider", "Cookie Provider Target Parameter", "TARGET")) {
            HttpResponse<String> response = rig.get(rig.url("/idp/authn"));
            // The provider is tried before the login URL, with TARGET set to the encoded
            // /idp/authn.
            assertTrue(rig.location(response).endsWith("/provider?TARGET=%2Fidp%2Fauthn"), rig.location(response));
            // The provider's reply redirects back to the host, which is requested here. That reply
            // is then checked for the login redirect.
            response = rig.get(rig.follow(response).headers().firstValue("Location").get());
            // This resumePath has no pfLoginRedirect marker.
            assertTrue(rig.location(response).endsWith("/login?resumePath=%2Fidp%2Fauthn"), rig.location(response));
        }
    }

    @Test
    void invalidOrExpiredTokenGoesToLogin() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER)) {
            // Both a token cts never issued and an expired one lead to login, not to an error.
            rig.setToken("c2lkLXVua25vd24=");
            assertTrue(rig.location(rig.get(rig.url("/idp/authn"))).contains("/login?"));
            String token = rig.cts.createSession("alice");
            rig.cts.expire(token);
            rig.setToken(token);
            assertTrue(rig.location(rig.get(rig.url("/idp/authn"))).contains("/login?"));
        }
    }

    @Test
    void authorizeDecidesAccess() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER, "Perform Authorize Request", "true")) {
            rig.setToken(rig.cts.createSession("alice"));
            assertTrue(rig.get(rig.url("/idp/authn")).body().startsWith("SUCCESS\n"));
            // bob's rules do not cover /protected/, so the authorize request denies him.
            rig.setToken(rig.cts.createSession("bob"));
            HttpResponse<String> response = rig.get(rig.url("/idp/authn"));
            assertTrue(rig.location(response).contains("/error?errorMessage=The+user+is+not+authorized"), rig.location(response));
        }
    }

    @Test
    void logoutDeletesTheToken() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER)) {
            String token = rig.cts.createSession("alice");
            rig.setToken(token);
            assertEquals("logout=true\n", rig.get(rig.url("/idp/logout")).body());
            assertFalse(rig.cts.hasSession(token));
            // Logout overwrites the browser's cookie with the value LOGGEDOFF.
            assertEquals("LOGGEDOFF", rig.cookie("SMSESSION"));
        }
        try (CorebloxRig rig = new CorebloxRig(ADAPTER, "Cookie Provider URL", "{cts}/provider", "Cookie Provider Target Parameter", "TARGET")) {
            String token = rig.cts.createSession("alice");
            rig.setToken(token);
            // first the provider hands over the cookie, then logout, then the provider clears its cookie
            HttpResponse<String> response = rig.follow(rig.get(rig.url("/idp/logout")));
            // The adapter now has the cookie, ends the session and redirects to the provider with
            // action=logout.
            response = rig.get(rig.location(response));
            assertTrue(rig.location(response).endsWith("/provider?TARGET=%2Fidp%2Flogout&action=logout"), rig.location(response));
            assertFalse(rig.cts.hasSession(token));
            // Two more hops, to the provider and back, end at the host's logout reply.
            assertEquals("logout=true\n", rig.follow(rig.follow(response)).body());
        }
    }

    @Test
    void forceAuthnWithCookieProviderRedirectsOnce() throws Exception {
        try (CorebloxRig rig = new CorebloxRig(ADAPTER, "Cookie Provider URL", "{cts}/provider", "Cookie Provider Target Parameter", "TARGET")) {
            rig.setToken(rig.cts.createSession("alice"));
            // logout first fetches the cookie at the provider; no second redirect to the Login URL on the same response
            HttpResponse<String> response = rig.get(rig.url("/idp/startSSO.ping?policy.reauthenticate=true"));
            // One 302 only, straight to the provider with TARGET /idp/authn.
            assertEquals(302, response.statusCode());
            assertTrue(rig.location(response).endsWith("/provider?TARGET=%2Fidp%2Fauthn"), rig.location(response));
        }
    }

    @Test
    void adminFormRules() throws Exception {
        Properties config = new Properties();
        config.setProperty("CoreBlox URL", "http://127.0.0.1:1");
        config.setProperty("Client certificate", "coreblox-client");
        config.setProperty("Cookie Name", "SMSESSION");
        config.setProperty("Perform Authorize Request", "true");
        // The three messages must appear in this order.
        assertEquals(List.of("'Resource' must be configured if 'Perform Authorize Request' is checked.",
                "'Instance' must be configured if 'Perform Authorize Request' is checked.",
                "'Action' must be configured if 'Perform Authorize Request' is checked."), Host.validate(ADAPTER, config));
        config.setProperty("Perform Authorize Request", "false");
        // With authorize off, only the Cookie Domain rule fails, because the value lacks a leading
        // dot.
        config.setProperty("Cookie Domain", "localhost");
        assertEquals(List.of("The field 'Cookie Domain' with value 'localhost' must be of the format (.example.com)."), Host.validate(ADAPTER, config));
        config.setProperty("Cookie Domain", ".example.com");
        // A provider URL with no target parameter is now the only error.
        config.setProperty("Cookie Provider URL", "http://127.0.0.1:1/provider");
        assertEquals(List.of("Cookie Provider Target Parameter must be configured if Cookie Provider URL is specified."), Host.validate(ADAPTER, config));
    }
}

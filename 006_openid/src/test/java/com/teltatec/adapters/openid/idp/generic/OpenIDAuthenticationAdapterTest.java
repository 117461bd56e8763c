/*
 * Runs the OpenID adapter inside Host with the consumer servlet mounted beside it, against one
 * OpenIdProvider started for the whole class from a properties file. A java.net.http client with a
 * cookie manager acts as the browser. It keeps cookies across the adapter, the servlet and the
 * provider and follows redirects, so one get usually covers a whole sign-in round trip. Tests
 * cover admin validation, generic and named-provider sign-ins, the refused sign-in redirect, trust
 * lists and logout.
 */
package com.teltatec.adapters.openid.idp.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.OpenIdProvider;

class OpenIDAuthenticationAdapterTest {

    private static final String ADAPTER = OpenIDAuthenticationAdapter.class.getName();
    /**
     * The identity the generic tests sign in with; it must exist in the provider's data for the
     * sign-ins to succeed.
     */
    private static final String ALICE = "http://openid.standin.test:18090/id/alice";
    private static OpenIdProvider provider;
    private Host host;
    /**
     * JUnit creates a new instance for each test, so each test gets its own client and cookie
     * store.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeAll
    static void startProvider() throws Exception {
        Properties data = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("stubs/conf/openid-provider.properties"))) {
            data.load(in);
        }
        provider = OpenIdProvider.start(data);
    }

    @AfterAll
    static void stopProvider() {
        provider.stop();
    }

    @AfterEach
    void stop() {
        // Null in tests that never start a host, such as the validation test.
        if (host != null) {
            host.stop();
        }
    }

    private static Properties config(String provider) {
        Properties config = new Properties();
        config.setProperty("OpenID Provider", provider);
        config.setProperty("SREG 1.0", "true");
        config.setProperty("AX 1.0", "true");
        // Entries are separated by spaces, each written as alias,type URI; this one holds three,
        // aliased nickname, email and country.
        config.setProperty("AX Attribute List", "nickname,http://axschema.org/namePerson/friendly "
                + "email,http://axschema.org/contact/email country,http://axschema.org/contact/country/home");
        // Mounts the consumer servlet at the same application path it uses when building its
        // return URL.
        config.setProperty("webapp./pf-openid-idp-consumer-app",
                "com.teltatec.adapters.openid.consumer.OpenIDConsumerServlet");
        return config;
    }

    private HttpResponse<String> get(String url) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String authn(String query) throws Exception {
        return "http://127.0.0.1:" + host.getPort() + "/idp/authn" + query;
    }

    /** Submits the provider's login form with the user's credentials. */
    private static HttpResponse<String> signIn(HttpClient client, HttpResponse<String> form, String user, String password)
            throws Exception {
        StringJoiner body = new StringJoiner("&");
        // Copies every name/value input from the form, turning &amp; back into & before
        // re-encoding, so hidden OpenID fields reach the provider unchanged.
        Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form.body());
        while (field.find()) {
            body.add(field.group(1) + "=" + URLEncoder.encode(field.group(2).replace("&amp;", "&"), StandardCharsets.UTF_8));
        }
        // These are appended without encoding, so they must not contain '&', '=' or spaces.
        body.add("username=" + user).add("password=" + password);
        // Posts to 'op' resolved against the login page's final URI, so a form at …/login posts to
        // …/op.
        return client.send(HttpRequest.newBuilder(form.uri().resolve("op"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void adminFormRefusesAnInvalidCombination() throws Exception {
        Properties config = config("StandIn");
        config.setProperty("Domain Name", "openid.standin.test");
        // A named provider combined with a Domain Name gives exactly this one error.
        assertEquals(List.of("Domain Name can only be specified if OpenID Provider is 'Generic'"), Host.validate(ADAPTER, config));
        config = config("Generic");
        // PAPE on, together with the SREG 1.0 and AX 1.0 that config() sets, is refused as a
        // combination.
        config.setProperty("PAPE 1.0", "true");
        config.setProperty("PAPE Authentication Policy", "http://www.idmanagement.gov/schema/2009/05/icam/no-pii.pdf");
        assertTrue(Host.validate(ADAPTER, config).get(0).startsWith("'SREG 1.0','SREG 1.1' and 'AX 1.0' cannot be checked"));
    }

    @Test
    void genericIdentifierLogsInWithSregAndAxValues() throws Exception {
        host = Host.start(ADAPTER, config("Generic"), 0);
        HttpResponse<String> response = get(authn("?openid.identifier=" + ALICE));
        // The lines appear in name order. fullname can only have come from SREG, since the AX list
        // has no entry for it.
        assertEquals("SUCCESS\ncountry=CH\nemail=alice@example.com\nfullname=Alice Example\nnickname=alice\nopenid="
                + ALICE + "\n", response.body());
    }

    @Test
    void namedProviderLogsInThroughItsLoginForm() throws Exception {
        host = Host.start(ADAPTER, config("StandIn"), 0);
        // With a named provider the first get ends on the provider's login form; after signIn,
        // redirects carry the browser through validate back to the adapter.
        HttpResponse<String> response = signIn(browser, get(authn("")), "bob", "Bob-Pass1");
        assertEquals("SUCCESS\nemail=bob@example.com\nnickname=bob\nopenid=http://openid.standin.test:18090/id/bob\n",
                response.body());
    }

    @Test
    void refusedSignInGoesToTheErrorUrlWithTheMessage() throws Exception {
        Properties config = config("StandIn");
        config.setProperty("Error URL", "http://127.0.0.1:1/error");
        host = Host.start(ADAPTER, config, 0);
        // Shares the cookies but does not follow redirects, so each Location header can be read.
        HttpClient noRedirects = HttpClient.newBuilder().cookieHandler(browser.cookieHandler().get()).build();
        HttpResponse<String> form = get(authn(""));
        // The wrong password's redirect leads to validate, which sees the refusal as a cancel and
        // redirects to the error URL with a form-encoded message.
        HttpResponse<String> validate = noRedirects.send(HttpRequest.newBuilder(URI.create(signIn(noRedirects, form, "bob", "wrong")
                .headers().firstValue("Location").orElse(""))).build(), HttpResponse.BodyHandlers.ofString());
        // The redirect is only read, never followed, so nothing listens on port 1.
        assertEquals("http://127.0.0.1:1/error?errorMessage=OpenID+provider+refused+the+sign-in+%28cancelled%29",
                validate.headers().firstValue("Location").orElseThrow());
    }

    @Test
    void whiteAndBlackListsDecideWhichIdentifiersAreTrusted() throws Exception {
        Properties config = config("Generic");
        // One entry under the default list type: an elsewhere.test identifier is refused, while
        // the test identity is still accepted.
        config.setProperty("OpenID Providers.1.OpenID Provider", "example.org");
        host = Host.start(ADAPTER, config, 0);
        assertEquals("FAILURE\nerrorMessage=OpenID Identifer 'http://elsewhere.test/id/alice' is not trusted.\n",
                get(authn("?openid.identifier=http://elsewhere.test/id/alice")).body());
        assertTrue(get(authn("?openid.identifier=" + ALICE)).body().startsWith("SUCCESS"));
        // The changed configuration needs a new host.
        host.stop();
        config.setProperty("OpenID Providers.1.OpenID Provider", "standin.test");
        // As a black list, this entry refuses the test identity, whose host ends in standin.test.
        config.setProperty("Provider List Type", "Black");
        host = Host.start(ADAPTER, config, 0);
        assertEquals("FAILURE\nerrorMessage=OpenID Identifer '" + ALICE + "' is not trusted.\n",
                get(authn("?openid.identifier=" + ALICE)).body());
    }

    @Test
    void logoutFramesTheProvidersLogoutUrl() throws Exception {
        Properties config = config("StandIn");
        config.setProperty("Perform Logout", "true");
        host = Host.start(ADAPTER, config, 0);
        // With Perform Logout on, the logout page has to frame the named provider's logout URL.
        String page = get("http://127.0.0.1:" + host.getPort() + "/idp/logout").body();
        assertTrue(page.contains("<frame name=\"OpenIDLogout\" src=\"http://openid.standin.test:18090/logout\">"), page);
    }
}

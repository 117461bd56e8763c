/*
 * Bundles a running CoreBloxServer (cts), a Host running a given adapter and an HttpClient with a
 * shared cookie jar for the adapter tests. The constructor starts cts first, because the adapter
 * config needs its URL. It sets the key store properties only while the host starts, then writes
 * host.base into data once the host port is known. The client never follows redirects, so tests
 * inspect Location and step with follow or get. close stops the host, then cts.
 */
package com.teltatec.clientservices.product.coreblox;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;

import standin.CoreBloxServer;
import standin.Host;

/** The CoreBlox stand-in, the host runner with an adapter and a browser with a cookie jar, for the adapter tests. */
public class CorebloxRig implements AutoCloseable {

    /**
     * Tests create, expire and check sessions through this server.
     */
    public final CoreBloxServer cts;
    public final Host host;
    /**
     * ACCEPT_ALL stores every cookie the host or cts sets, and a null store gives the default
     * in-memory store.
     */
    public final CookieManager jar = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Redirects are never followed, so each test sees the 302 and its Location.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(jar).followRedirects(HttpClient.Redirect.NEVER).build();

    /**
     * settings are name/value pairs in sequence; an odd count fails at settings[i + 1].
     */
    public CorebloxRig(String adapter, String... settings) throws Exception {
        Properties data = new Properties();
        // alice may use both rules, and bob only /sales/. With Resource /protected/, only alice
        // passes an authorize request.
        data.setProperty("user.alice.password", "pw");
        data.setProperty("user.alice.attr.mail", "alice@example.com");
        data.setProperty("user.bob.password", "pw");
        data.setProperty("rule.1.instance", "web");
        data.setProperty("rule.1.resource", "/protected/");
        data.setProperty("rule.1.actions", "GET");
        data.setProperty("rule.1.users", "alice");
        data.setProperty("rule.2.instance", "web");
        data.setProperty("rule.2.resource", "/sales/");
        data.setProperty("rule.2.actions", "GET");
        data.setProperty("rule.2.users", "alice,bob");
        data.setProperty("opentoken.name", "OTK");
        data.setProperty("opentoken.password", "otk-pw");
        cts = CoreBloxServer.start(data, 0);
        Properties config = new Properties();
        String base = "http://127.0.0.1:" + cts.getPort();
        config.setProperty("CoreBlox URL", base);
        config.setProperty("Validate CoreBlox Certificate Hostname", "false");
        config.setProperty("Client certificate", "coreblox-client");
        config.setProperty("Cookie Name", "SMSESSION");
        config.setProperty("Cookie Secure Flag", "false");
        config.setProperty("Error URL", base + "/error");
        config.setProperty("Login URL", base + "/login");
        config.setProperty("Account Link URL", base + "/link");
        config.setProperty("Resource", "/protected/");
        config.setProperty("Instance", "web");
        config.setProperty("Action", "GET");
        // Later pairs override the defaults above. "{cts}" becomes the server base, so
        // "{cts}/provider" points at its provider path.
        for (int i = 0; i < settings.length; i += 2) {
            config.setProperty(settings[i], settings[i + 1].replace("{cts}", base));
        }
        // the client key pair of "Client certificate" is read from the key store while the adapter is configured
        System.setProperty("javax.net.ssl.keyStore", "stubs/conf/coreblox-client.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        try {
            host = Host.start(adapter, config, 0);
        } finally {
            // Cleared in finally so later code in the JVM does not inherit this key store, even if
            // start fails.
            System.clearProperty("javax.net.ssl.keyStore");
            System.clearProperty("javax.net.ssl.keyStorePassword");
        }
        // Written only after start, since url needs the host's port.
        data.setProperty("host.base", url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + host.getPort() + path;
    }

    public HttpResponse<String> get(String url) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Throws NoSuchElementException if the response has no Location header.
     */
    public HttpResponse<String> follow(HttpResponse<String> redirect) throws Exception {
        return get(redirect.headers().firstValue("Location").orElseThrow());
    }

    /**
     * Returns null when there is no Location header.
     */
    public String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse(null);
    }

    /** Sets the session cookie as the web access management system would. */
    public void setToken(String token) {
        // Removes every SMSESSION entry first, iterating a copy of the store's list, so only the
        // new token is sent.
        new java.util.ArrayList<>(jar.getCookieStore().getCookies()).stream().filter(c -> c.getName().equals("SMSESSION"))
                .forEach(c -> jar.getCookieStore().remove(null, c));
        HttpCookie cookie = new HttpCookie("SMSESSION", token);
        cookie.setPath("/");
        // A version 0 cookie with path "/" is sent on every request to the host.
        cookie.setVersion(0);
        jar.getCookieStore().add(URI.create(url("/")), cookie);
    }

    public String cookie(String name) {
        // When several cookies share the name, reduce keeps the last one in the store's order; it
        // returns null if there are none.
        return jar.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name))
                .map(HttpCookie::getValue).reduce((a, b) -> b).orElse(null);
    }

    @Override
    public void close() {
        host.stop();
        cts.stop();
    }
}

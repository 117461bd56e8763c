/*
 * Exercises the PFToken agents end to end: an IdP agent writes a token into a cookie, a query
 * string or a bare string, and an SP agent built from equal properties must read the same
 * attributes back. The servlet request and response are JDK dynamic proxies that answer only the
 * methods named in their handlers and throw UnsupportedOperationException for any other, so a test
 * fails as soon as an agent calls more of the servlet API. Further cases check that a token older
 * than the cookie max age, one made with another password, and a configuration without a cipher
 * mode are all refused.
 */
package com.teltatec.adapters.pftoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltatec.adapters.pftoken.core.InvalidTimestampException;
import com.teltatec.adapters.pftoken.core.PFTokenException;
import com.teltatec.adapters.pftoken.idp.PFTokenIdpAgent;
import com.teltatec.adapters.pftoken.sp.PFTokenSpAgent;
import com.teltatec.adapters.pftoken.util.PFTokenSerializer;
import com.teltatec.adapters.pftoken.util.crypto.CryptoUtil;
import com.teltatec.adapters.pftoken.util.crypto.JCEEncryptor;
import com.teltatec.adapters.pftoken.util.crypto.KeyManager;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class PFTokenAgentTest {

    /**
     * Both sides of a test must get equal values here except the password, because the key comes
     * from password, salt, iteration count and key size together, as tokenOlderThanMaxAgeIsRefused
     * repeats by hand.
     */
    private static Properties props(String passwordBase64) {
        Properties properties = new Properties();
        properties.setProperty("cookie.name", "app");
        // The cookie test expects this as the cookie's max age, and the expiry test backdates its
        // token by 121 seconds, one past this value.
        properties.setProperty("cookie.maxage", "120");
        properties.setProperty("encryption.algorithm", "AES");
        properties.setProperty("encryption.mode", "CBC");
        properties.setProperty("encryption.padding", "PKCS5Padding");
        properties.setProperty("encryption.password", passwordBase64);
        properties.setProperty("encryption.iteration", "1000");
        properties.setProperty("encryption.keysize", "128");
        properties.setProperty("encryption.salt", "jvX2ICSb/vx5FiU8e1144w==");
        return properties;
    }

    private static final String PASSWORD = "ZXausZUeOM03f0cmqq4zEROzv21vRQ==";

    /**
     * A null cookie array stands for a request without cookies, and a parameter missing from the
     * map gives null, as getParameter does for an absent parameter.
     */
    private static HttpServletRequest request(Cookie[] cookies, Map<String, String> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(PFTokenAgentTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCookies": return cookies;
                        case "getParameter": return params.get(args[0]);
                        case "isSecure": return false;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Each cookie passed to addCookie is appended to the caller's list in call order, so a test
     * reads the cookie it expects at index 0.
     */
    private static HttpServletResponse response(List<Cookie> added) {
        return (HttpServletResponse) Proxy.newProxyInstance(PFTokenAgentTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addCookie")) {
                        added.add((Cookie) args[0]);
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void idpCookieIsReadBackBySpAndDeleted() throws Exception {
        PFTokenIdpAgent idp = new PFTokenIdpAgent(props(PASSWORD));
        idp.addAttribute("subject", "joe");
        idp.addAttribute("mail", "joe@example.com");
        List<Cookie> set = new ArrayList<>();
        // The IdP gets a request without cookies; the first cookie it adds is taken as the token
        // cookie.
        idp.constructCookie(request(null, Map.of()), response(set));
        Cookie cookie = set.get(0);
        // The name is the fixed prefix PFTOKEN_ followed by cookie.name, and the max age is copied
        // from cookie.maxage.
        assertEquals("PFTOKEN_app", cookie.getName());
        assertEquals(120, cookie.getMaxAge());

        PFTokenSpAgent sp = new PFTokenSpAgent(props(PASSWORD));
        List<Cookie> spSet = new ArrayList<>();
        sp.extractFromCookie(request(new Cookie[] {cookie}, Map.of()), response(spSet));
        assertEquals(Map.of("subject", "joe", "mail", "joe@example.com"), sp.getAttributes());
        // After reading, the SP adds a cookie of the same name with max age 0, which tells the
        // browser to delete it.
        assertEquals("PFTOKEN_app", spSet.get(0).getName());
        assertEquals(0, spSet.get(0).getMaxAge());
    }

    @Test
    void idpQueryIsReadBackBySp() throws Exception {
        PFTokenIdpAgent idp = new PFTokenIdpAgent(props(PASSWORD));
        idp.addAttribute("subject", "joe");
        // The URL already has a query, so the token must be joined with & rather than ?.
        String url = idp.constructQuery("https://app.example.com/sso?x=1");
        assertTrue(url.startsWith("https://app.example.com/sso?x=1&PFTOKEN="));
        // 8 is the length of "PFTOKEN=", so the substring is the encoded token alone; it is
        // URL-decoded before being passed as the PFTOKEN parameter.
        String opaque = URLDecoder.decode(url.substring(url.indexOf("PFTOKEN=") + 8), StandardCharsets.UTF_8);

        PFTokenSpAgent sp = new PFTokenSpAgent(props(PASSWORD));
        sp.extractFromQuery(request(null, Map.of("PFTOKEN", opaque)));
        assertEquals("joe", sp.getAttribute("subject"));
    }

    @Test
    void tokenOlderThanMaxAgeIsRefused() throws Exception {
        Properties properties = props(PASSWORD);
        // Builds an encryptor from the same algorithm, mode, padding, password, iterations, key
        // size and salt as the properties, so a token can be written with a chosen creation date.
        KeyManager keyManager = KeyManager.getInstance();
        JCEEncryptor encryptor = new JCEEncryptor("AES");
        encryptor.setMode("CBC");
        encryptor.setPadding("PKCS5Padding");
        encryptor.setClientKey(keyManager.getClientKey("AES", 128, CryptoUtil.decodeBase64(PASSWORD), 1000,
                CryptoUtil.decodeBase64(properties.getProperty("encryption.salt"))));
        encryptor.init();
        // 121 000 ms is 121 seconds, one past the configured max age of 120, so the SP must reject
        // the token as expired.
        Date old = new Date(System.currentTimeMillis() - 121_000);
        String opaque = new PFTokenSerializer(encryptor).writeAttributes(Map.of("subject", "joe"), old, null, null);

        PFTokenSpAgent sp = new PFTokenSpAgent(properties);
        PFTokenException e = assertThrows(InvalidTimestampException.class, () -> sp.parsePFToken(opaque));
        assertEquals("Timestamp of PFToken isn't valid", e.getMessage());
        // A refused token must leave no attributes behind in the SP agent.
        assertTrue(sp.getAttributes().isEmpty());
    }

    @Test
    void tokenFromAnotherPasswordIsRefused() throws Exception {
        PFTokenIdpAgent idp = new PFTokenIdpAgent(props(PASSWORD));
        idp.addAttribute("subject", "joe");
        String opaque = idp.construct();

        // Only the password differs, so the derived key differs; the test pins only the base
        // PFTokenException, not which check fails.
        PFTokenSpAgent sp = new PFTokenSpAgent(props("YW5vdGhlci1wYXNzd29yZA=="));
        assertThrows(PFTokenException.class, () -> sp.parsePFToken(opaque));
        assertTrue(sp.getAttributes().isEmpty());
    }

    @Test
    void missingModeIsAWrongConfiguration() {
        Properties properties = props(PASSWORD);
        // The constructor accepts the incomplete properties; construct then fails with the
        // configuration message and the agent stays uninitialized, so the settings are checked at
        // first use.
        properties.remove("encryption.mode");
        PFTokenIdpAgent idp = new PFTokenIdpAgent(properties);
        PFTokenException e = assertThrows(PFTokenException.class, idp::construct);
        assertEquals("Wrong configuration: encryption.mode property must be set", e.getMessage());
        assertFalse(idp.isInited());
    }
}

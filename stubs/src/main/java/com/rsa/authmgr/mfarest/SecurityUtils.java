// Stand-in for the authentication manager vendor's REST helper com.rsa.authmgr.mfarest.SecurityUtils (no public
// artifact): puts the access key, or an HMAC computed from it, into the headers of the MFA REST client (002_com).
package com.rsa.authmgr.mfarest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * KEY puts the plain access key in the "client-key" header. HMAC puts the request time in "x-auth-date" and
 * "HMAC-SHA256 accessId:signature" in "Authorization", where the signature is the HMAC-SHA256 (keyed with the access
 * key) of {@link #stringToSign}. standin.SecurIdServer checks the same headers.
 * The client class (com.rsa.securid.authentication.ApiClient) is part of the plug-ins, built after this module, so
 * it is reached by its method names: getJSON().serialize(body) and addDefaultHeader(name, value).
 */
public final class SecurityUtils {

    public static final String KEY_HEADER = "client-key";
    public static final String DATE_HEADER = "x-auth-date";
    public static final String HMAC_HEADER = "Authorization";
    public static final String HMAC_SCHEME = "HMAC-SHA256 ";

    public enum KeyType { HMAC, KEY }

    private SecurityUtils() {
    }

    public static void setApiKey(Object apiClient, KeyType keyType, Object body, String baseApiPath, String httpMethod,
                                 String accessId, byte[] accessKey)
            throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        if (keyType == KeyType.KEY) {
            invoke(apiClient, "addDefaultHeader", KEY_HEADER, new String(accessKey, StandardCharsets.UTF_8));
            return;
        }
        String json = body == null ? "" : (String) invoke(invoke(apiClient, "getJSON"), "serialize", body);
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        String signature = sign(accessKey, stringToSign(httpMethod, baseApiPath, date, accessId, json));
        invoke(apiClient, "addDefaultHeader", DATE_HEADER, date);
        invoke(apiClient, "addDefaultHeader", HMAC_HEADER, HMAC_SCHEME + accessId + ":" + signature);
    }

    /** Method, base API path, date, access ID and the Base64 SHA-256 of the body, one per line. */
    public static String stringToSign(String httpMethod, String baseApiPath, String date, String accessId, String body)
            throws NoSuchAlgorithmException {
        byte[] bodyHash = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
        return httpMethod + "\n" + baseApiPath + "\n" + date + "\n" + accessId + "\n"
                + Base64.getEncoder().encodeToString(bodyHash);
    }

    /** Base64 HMAC-SHA256 of the text keyed with the access key. */
    public static String sign(byte[] accessKey, String text) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(accessKey, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Object invoke(Object target, String name, Object... args) throws IOException {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IOException("Cannot call " + name + " on " + target.getClass().getName(), e);
                }
            }
        }
        throw new IOException(target.getClass().getName() + " has no method " + name);
    }
}

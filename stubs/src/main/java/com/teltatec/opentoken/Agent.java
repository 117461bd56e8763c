// Stand-in for the host's OpenToken agent library (com.teltatec.opentoken): writes and reads tokens
// in the public OpenToken format (draft-smith-opentoken-02):
//   "OTK" | version 1 | cipher suite | HMAC-SHA1 (20) | IV length | IV | key-info length (0) |
//   payload length (2, big-endian) | encrypted, deflated payload
// Base64-encoded with '=' padding written as '*'. The key is PBKDF2-HMAC-SHA1 of the password
// (salt 8 zero bytes, 1000 iterations); the HMAC covers version, suite, IV and the clear-text payload.
// Payload: "key=value" lines; subject, not-before, not-on-or-after and renew-until are required.
package com.teltatec.opentoken;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Agent {

    private static final byte VERSION = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final AgentConfiguration configuration;

    public Agent(AgentConfiguration configuration) {
        this.configuration = configuration;
    }

    public AgentConfiguration getAgentConfiguration() {
        return configuration;
    }

    /**
     * Encrypts the attributes (String or Collection of String values) into a token. The validity
     * times are added when absent.
     */
    public String writeToken(Map attributes) throws TokenException {
        if (attributes == null || attributes.get("subject") == null) {
            throw new TokenException("OpenToken requires a subject attribute");
        }
        Map<Object, Object> values = new LinkedHashMap<Object, Object>(attributes);
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        values.putIfAbsent("not-before", now.toString());
        values.putIfAbsent("not-on-or-after", now.plusSeconds(configuration.getTokenLifetime()).toString());
        values.putIfAbsent("renew-until", now.plusSeconds(configuration.getRenewUntilLifetime()).toString());

        StringBuilder text = new StringBuilder();
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            Collection<?> list = e.getValue() instanceof Collection ? (Collection<?>) e.getValue() : java.util.Collections.singletonList(e.getValue());
            for (Object v : list) {
                text.append(e.getKey()).append('=').append(quote(String.valueOf(v))).append('\n');
            }
        }
        byte[] clear = text.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Suite suite = Suite.of(configuration.getCipherSuite());
            SecretKeySpec key = suite.key(configuration.getPassword());
            byte[] iv = new byte[suite.ivLength];
            RANDOM.nextBytes(iv);
            byte[] mac = mac(key, (byte) configuration.getCipherSuite(), iv, clear);

            Deflater deflater = new Deflater();
            deflater.setInput(clear);
            deflater.finish();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                zipped.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();

            Cipher cipher = Cipher.getInstance(suite.transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] payload = cipher.doFinal(zipped.toByteArray());
            if (payload.length > 0xFFFF) {
                throw new TokenException("OpenToken payload too large");
            }
            ByteBuffer out = ByteBuffer.allocate(3 + 2 + mac.length + 1 + iv.length + 1 + 2 + payload.length);
            out.put("OTK".getBytes(StandardCharsets.US_ASCII)).put(VERSION).put((byte) configuration.getCipherSuite())
                    .put(mac).put((byte) iv.length).put(iv).put((byte) 0).putShort((short) payload.length).put(payload);
            return Base64.getEncoder().encodeToString(out.array()).replace('=', '*');
        } catch (GeneralSecurityException e) {
            throw new TokenException(error("Unable to encrypt OpenToken", e), e);
        }
    }

    /**
     * Decrypts and checks a token (format, HMAC and validity times); repeated keys give a List.
     */
    public Map<String, Object> readToken(String token) throws TokenException {
        if (token == null) {
            throw new TokenException("No OpenToken");
        }
        if (configuration.isRemoveTrailingBackslash() && token.endsWith("\\")) {
            token = token.substring(0, token.length() - 1);
        }
        try {
            ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(token.replace('*', '=')));
            byte[] otk = new byte[3];
            in.get(otk);
            byte version = in.get();
            byte suiteId = in.get();
            if (!"OTK".equals(new String(otk, StandardCharsets.US_ASCII)) || version != VERSION) {
                throw new TokenException("Not an OpenToken of version 1");
            }
            byte[] mac = new byte[20];
            in.get(mac);
            byte[] iv = new byte[in.get() & 0xFF];
            in.get(iv);
            int keyInfoLength = in.get() & 0xFF;
            in.position(in.position() + keyInfoLength);
            byte[] payload = new byte[in.getShort() & 0xFFFF];
            in.get(payload);

            Suite suite = Suite.of(suiteId);
            SecretKeySpec key = suite.key(configuration.getPassword());
            Cipher cipher = Cipher.getInstance(suite.transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            Inflater inflater = new Inflater();
            inflater.setInput(cipher.doFinal(payload));
            ByteArrayOutputStream clearOut = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new TokenException("Truncated OpenToken payload");
                }
                clearOut.write(buf, 0, n);
            }
            inflater.end();
            byte[] clear = clearOut.toByteArray();
            if (!MessageDigest.isEqual(mac, mac(key, suiteId, iv, clear))) {
                throw new TokenException("OpenToken HMAC does not match");
            }
            Map<String, Object> values = parse(new String(clear, StandardCharsets.UTF_8));
            Instant now = Instant.now();
            if (now.plusSeconds(configuration.getNotBeforeTolerance()).isBefore(Instant.parse((String) values.get("not-before")))
                    || !now.isBefore(Instant.parse((String) values.get("not-on-or-after")))) {
                throw new TokenException("OpenToken is not valid at this time");
            }
            return values;
        } catch (GeneralSecurityException | DataFormatException | RuntimeException e) {
            throw new TokenException(error("Invalid OpenToken", e), e);
        }
    }

    private String error(String message, Exception e) {
        return configuration.isUseVerboseErrorMessages() ? message + ": " + e.getMessage() : message;
    }

    private static byte[] mac(SecretKeySpec key, byte suite, byte[] iv, byte[] clear) throws GeneralSecurityException {
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA1"));
        hmac.update(VERSION);
        hmac.update(suite);
        hmac.update(iv);
        return hmac.doFinal(clear);
    }

    private static String quote(String value) {
        if (value.isEmpty() || value.indexOf('\n') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\\') >= 0
                || !value.trim().equals(value)) {
            return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        }
        return value;
    }

    private static Map<String, Object> parse(String text) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < value.length() - 1; i++) {
                    char c = value.charAt(i);
                    if (c == '\\' && i + 1 < value.length() - 1) {
                        c = value.charAt(++i);
                        sb.append(c == 'n' ? '\n' : c);
                    } else {
                        sb.append(c);
                    }
                }
                value = sb.toString();
            }
            Object old = values.get(key);
            if (old == null) {
                values.put(key, value);
            } else {
                List<String> list = old instanceof List ? (List<String>) old : new ArrayList<String>(java.util.Collections.singletonList((String) old));
                list.add(value);
                values.put(key, list);
            }
        }
        return values;
    }

    /** Cipher suites 1 (AES-256), 2 (AES-128) and 3 (3DES-168), all CBC with PKCS5 padding. */
    private static final class Suite {
        final String transformation;
        final String algorithm;
        final int keyBits;
        final int ivLength;

        private Suite(String algorithm, int keyBits, int ivLength) {
            this.algorithm = algorithm;
            this.transformation = algorithm + "/CBC/PKCS5Padding";
            this.keyBits = keyBits;
            this.ivLength = ivLength;
        }

        /**
         * Suite 0, which the OpenToken draft defines as the null cipher, is refused here like any
         * unknown id.
         */
        static Suite of(int id) throws TokenException {
            switch (id) {
                case 1: return new Suite("AES", 256, 16);
                case 2: return new Suite("AES", 128, 16);
                case 3: return new Suite("DESede", 192, 8);
                default: throw new TokenException("Unsupported OpenToken cipher suite " + id);
            }
        }

        SecretKeySpec key(String password) throws GeneralSecurityException, TokenException {
            if (password == null || password.isEmpty()) {
                throw new TokenException("No OpenToken password configured");
            }
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), new byte[8], 1000, keyBits);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, algorithm);
        }
    }
}

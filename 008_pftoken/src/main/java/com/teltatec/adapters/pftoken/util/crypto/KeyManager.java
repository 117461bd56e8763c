package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.AdapterSystemException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives the client key from password and salt with PBKDF2 (HMAC-SHA256).
 */
public class KeyManager {

    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA256";
    private static final KeyManager INSTANCE = new KeyManager();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param algorithm cipher the key is for
     * @param keySize key length in bits
     * @return the raw key bytes
     */
    public byte[] getClientKey(String algorithm, int keySize, byte[] password, int iterationCount, byte[] salt) {
        char[] chars = new String(password, StandardCharsets.UTF_8).toCharArray();
        try {
            PBEKeySpec spec = new PBEKeySpec(chars, salt, iterationCount, keySize);
            return SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new AdapterSystemException("Can't derive " + algorithm + " key", e);
        }
    }
}

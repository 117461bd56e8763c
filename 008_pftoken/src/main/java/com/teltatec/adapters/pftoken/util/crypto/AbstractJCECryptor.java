package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.AdapterSystemException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK Cipher for algorithm/mode/padding and its key. Modes other than ECB need an IV: the
 * encryptor puts a fresh one before the cipher text and the decryptor reads it from there.
 */
public abstract class AbstractJCECryptor {

    private String algorithm, mode, padding;
    private byte[] clientKey;
    private Cipher cipher;
    private SecretKeySpec key;

    protected AbstractJCECryptor(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public void setClientKey(byte[] clientKey) {
        this.clientKey = clientKey;
    }

    public void init() {
        try {
            cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
            key = new SecretKeySpec(clientKey, algorithm);
        } catch (GeneralSecurityException e) {
            throw new AdapterSystemException("Can't create cipher " + algorithm + "/" + mode + "/" + padding, e);
        }
    }

    protected Cipher getCipher() {
        return cipher;
    }

    protected SecretKeySpec getKey() {
        return key;
    }

    protected int getIvLength() {
        return "ECB".equalsIgnoreCase(mode) ? 0 : cipher.getBlockSize();
    }
}

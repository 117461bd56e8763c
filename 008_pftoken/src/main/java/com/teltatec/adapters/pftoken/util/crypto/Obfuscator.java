package com.teltatec.adapters.pftoken.util.crypto;

/**
 * Reads the configured encryption password, which the properties file holds Base64-encoded
 * (like encryption.salt). The encoding is the same for every algorithm and key size.
 */
public class Obfuscator {

    public Obfuscator(String algorithm, int keySize) {
    }

    public byte[] deobfuscate(String value) {
        return CryptoUtil.decodeBase64(value);
    }
}

/*
 * Reverses JCEEncryptor. In a mode with an IV, the first block-size bytes are the IV and the rest
 * is the cipher text; in ECB, all the bytes are cipher text. init() must have run first, or
 * getCipher() returns null.
 */
package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.PFTokenException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class JCEDecryptor extends AbstractJCECryptor implements Decryptor {

    public JCEDecryptor(String algorithm) {
        super(algorithm);
    }

    /**
     * @param data the IV (when the mode has one) followed by the cipher text
     */
    public byte[] decrypt(byte[] data) throws PFTokenException {
        Cipher cipher = getCipher();
        int ivLength = getIvLength();
        try {
            // Input shorter than one IV cannot hold one.
            if (data.length < ivLength) {
                throw new PFTokenException("Can't decrypt PFToken: too short");
            }
            if (ivLength == 0) {
                cipher.init(Cipher.DECRYPT_MODE, getKey());
            } else {
                // For AES/CBC, bytes 0–15 are the IV and decryption starts at byte 16.
                cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, ivLength));
            }
            return cipher.doFinal(data, ivLength, data.length - ivLength);
        } catch (GeneralSecurityException e) {
            // Key, padding and block-size failures all surface as PFTokenException.
            throw new PFTokenException("Can't decrypt PFToken", e);
        }
    }
}

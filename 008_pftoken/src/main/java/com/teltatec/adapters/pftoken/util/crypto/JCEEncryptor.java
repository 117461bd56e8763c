/*
 * Encrypts length bytes from offset and returns the IV followed by the cipher text, the layout
 * JCEDecryptor reads. In ECB the IV length is 0, so the output is just the cipher text. Any other
 * mode draws a fresh IV of one block from the shared SecureRandom on each call, so the same input
 * never encrypts the same way twice. init() must have run first.
 */
package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.PFTokenException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class JCEEncryptor extends AbstractJCECryptor implements Encryptor {

    /**
     * SecureRandom is thread-safe, so all instances share one.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public JCEEncryptor(String algorithm) {
        super(algorithm);
    }

    /**
     * @return the IV (when the mode has one) followed by the cipher text
     */
    public byte[] encrypt(byte[] data, int offset, int length) throws PFTokenException {
        Cipher cipher = getCipher();
        byte[] iv = new byte[getIvLength()];
        try {
            if (iv.length == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, getKey());
            } else {
                RANDOM.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            }
            byte[] encrypted = cipher.doFinal(data, offset, length);
            // With AES/CBC/PKCS5Padding and 20 input bytes, 16 IV bytes plus 32 padded cipher
            // bytes make 48 output bytes.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new PFTokenException("Can't encrypt PFToken", e);
        }
    }
}

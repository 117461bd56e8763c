/*
 * Decodes Base64 text to bytes with Apache Commons Codec.
 */
package com.teltatec.adapters.pftoken.util.crypto;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtil {

    public static byte[] decodeBase64(String data) {
        return Base64.decodeBase64(data);
    }
}

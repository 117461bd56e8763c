/*
 * Encrypts length bytes starting at offset of data.
 */
package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.PFTokenException;

public interface Encryptor {

    byte[] encrypt(byte[] data, int offset, int length) throws PFTokenException;
}

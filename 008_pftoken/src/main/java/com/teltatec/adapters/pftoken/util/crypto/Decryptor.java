/*
 * Turns encrypted token bytes back into plain bytes.
 */
package com.teltatec.adapters.pftoken.util.crypto;

import com.teltatec.adapters.pftoken.core.PFTokenException;

public interface Decryptor {

    byte[] decrypt(byte[] data) throws PFTokenException;
}

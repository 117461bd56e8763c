// Stand-in for the host's "certificate revoked" exception.
package com.teltatec.crypto;

public class RevokedCertException extends Exception {

    private static final long serialVersionUID = 1L;

    public RevokedCertException(String message) {
        super(message);
    }
}

// Stand-in for the host SDK's checked exception of an authentication adapter.
package org.sourceid.saml20.adapter;

public class AuthnAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthnAdapterException(String message) {
        super(message);
    }

    public AuthnAdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthnAdapterException(Throwable cause) {
        super(cause);
    }
}

package com.teltatec.clientservices.product.coreblox.base;

/**
 * Raised by the session manager when the CoreBlox Token Service call fails. A wrapped cause
 * (e.g. a JSONFaultException carrying the CTS error code) stays reachable through getCause().
 */
public class SessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }

    public SessionException(Throwable cause) {
        super(cause);
    }
}

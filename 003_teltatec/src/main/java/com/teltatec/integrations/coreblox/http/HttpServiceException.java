package com.teltatec.integrations.coreblox.http;

/**
 * A request to a remote HTTP service could not be built, sent or read.
 */
public class HttpServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpServiceException(String message) {
        super(message);
    }

    public HttpServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

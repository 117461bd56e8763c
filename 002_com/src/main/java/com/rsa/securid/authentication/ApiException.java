package com.rsa.securid.authentication;

/**
 * Thrown when a call to the authentication API fails. The code is the HTTP status of the response, or 0 when no
 * response was received; in that case the cause holds the I/O error (e.g. a SocketTimeoutException).
 */
public class ApiException extends Exception {
    private int code = 0;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Get the HTTP status code.
     *
     * @return HTTP status code, 0 when no response was received
     */
    public int getCode() {
        return code;
    }
}

// Stand-in for the host's OpenToken agent library (com.teltatec.opentoken): a token could not be written or read.
package com.teltatec.opentoken;

public class TokenException extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}

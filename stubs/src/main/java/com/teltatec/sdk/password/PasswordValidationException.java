// Stand-in for the host SDK's failure of a password credential check.
package com.teltatec.sdk.password;

public class PasswordValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}

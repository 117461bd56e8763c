// Stand-in for the host SDK's exception for an API request the plug-in rejects.
package com.teltatec.sdk.api.authn.exception;

import com.teltatec.sdk.api.authn.model.AuthnError;

public class AuthnErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient AuthnError validationError;

    public AuthnErrorException(AuthnError validationError) {
        super(validationError.getMessage());
        this.validationError = validationError;
    }

    public AuthnError getValidationError() {
        return validationError;
    }
}

// Stand-in for the host SDK's API error body (what AuthnErrorException.getValidationError() returns).
package com.teltatec.sdk.api.authn.model;

import java.util.List;

public class AuthnError {

    private final String code;
    private final String message;
    private final List<String> details;

    public AuthnError(String code, String message, List<String> details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getDetails() {
        return details;
    }
}

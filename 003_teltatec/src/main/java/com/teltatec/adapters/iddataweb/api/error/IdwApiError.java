/*
 * Enumerates three API error identifiers, each carrying a string value identical to its constant
 * name.
 */
package com.teltatec.adapters.iddataweb.api.error;

public enum IdwApiError {
    AUTHORIZATION_FAILURE("AUTHORIZATION_FAILURE"),
    INVALID_SERVICE("INVALID_SERVICE"),
    INVALID_INPUTS("INVALID_INPUTS");

    private final String value;

    IdwApiError(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

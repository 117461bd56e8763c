package com.teltatec.adapters.iovation.exception;

/**
 * Thrown when a required property is absent from an iovation API response.
 */
public class MissingJsonPropertyException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    public MissingJsonPropertyException(String message) {
        super(message);
    }
}

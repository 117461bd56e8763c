package com.teltatec.adapters.iddataweb.exception;

import com.teltatec.adapters.iovation.exception.AdptLoggerException;

/**
 * Thrown when a required property is absent from an ID DataWeb API response.
 */
public class MissingJsonPropertyException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    public MissingJsonPropertyException(String message) {
        super(message);
    }
}

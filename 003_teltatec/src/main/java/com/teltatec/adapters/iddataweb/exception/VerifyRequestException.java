package com.teltatec.adapters.iddataweb.exception;

import com.teltatec.adapters.iovation.exception.AdptLoggerException;

/**
 * Thrown when the verify request body cannot be built.
 */
public class VerifyRequestException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    public VerifyRequestException(String message, String errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}

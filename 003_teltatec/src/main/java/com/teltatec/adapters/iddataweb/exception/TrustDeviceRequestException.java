package com.teltatec.adapters.iddataweb.exception;

import com.teltatec.adapters.iovation.exception.AdptLoggerException;

/**
 * Thrown when the trust-device request body cannot be built.
 */
public class TrustDeviceRequestException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    public TrustDeviceRequestException(String message, String errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}

package com.teltatec.adapters.iovation.exception;

/**
 * Thrown when the fraud check request body cannot be built.
 */
public class CheckTxnRiskRequestException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    public CheckTxnRiskRequestException(String message, String errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}

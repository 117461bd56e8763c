package com.teltatec.adapters.iddataweb.exception;

import com.teltatec.adapters.iovation.exception.AdptLoggerException;

/**
 * Thrown when a call to the ID DataWeb API fails: no connection, a non-200 status, an unreadable
 * body, or an error payload. The HTTP status and the API's own error code and description are kept
 * when the response carried them.
 */
public class ApiException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    private int statusCode;
    private String reasonPhrase;
    private String apiErrorCode;
    private String apiErrorDescription;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public String getApiErrorCode() {
        return apiErrorCode;
    }

    public void setApiErrorCode(String apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public String getApiErrorDescription() {
        return apiErrorDescription;
    }

    public void setApiErrorDescription(String apiErrorDescription) {
        this.apiErrorDescription = apiErrorDescription;
    }
}

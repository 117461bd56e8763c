package com.teltatec.adapters.iovation.exception;

/**
 * Thrown when a call to the iovation API fails: no connection, a non-200 status or an unreadable
 * body. The status, reason phrase and the API's message are kept when the response carried them.
 */
public class ApiException extends AdptLoggerException {

    private static final long serialVersionUID = 1L;

    private int statusCode;
    private String reasonPhrase;
    private String apiMessage;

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

    public String getApiMessage() {
        return apiMessage;
    }

    public void setApiMessage(String apiMessage) {
        this.apiMessage = apiMessage;
    }
}

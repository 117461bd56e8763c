/*
 * Holds the adapter's error texts in one place. Constants built with one argument set only the
 * logger message. Constants built with two arguments set the logger code and the exception
 * message. Callers fill the %s and %d placeholders with String.format.
 */
package com.teltatec.adapters.iddataweb.adapter.support;

public enum Error {
    COULD_NOT_DO_AUTHENTICATION_RISK_CHECK("Authentication risk check could not be performed."),
    COULD_NOT_RETRIEVE_POLICY_DECISION("Policy decision for user '%s' could not be retrieved."),
    /**
     * Constants from here to NO_SESSION_ATTRIBUTES use the two-argument constructor, except
     * CANT_UPDATE_DEVICE_TRUST; their getLoggerMessage returns null.
     */
    NO_USER_ID("000", "No user id was provided."),
    NO_UUID("001", "No uuid was provided. Make sure the device profiling was captured by the previous adapter if applicable."),
    CANT_PARSE_API_REQUEST_BODY("002", "There was a problem parsing the request body."),
    CANT_CONNECT_TO_API("003", "There was a problem connecting to the API."),
    BAD_RESPONSE_FROM_API("004", "There was a problem with the response from the API, the service returned %d %s."),
    CANT_READ_RESPONSE_FROM_API("005", "There was a problem reading the response from the API."),
    /**
     * Formatted with the API error code and description; for example the inputs "X" and "Y" give
     * "... the service responded with X - Y.".
     */
    ERROR_RESPONSE_FROM_API("006", "There was a problem with the response from the API, the service responded with %s - %s."),
    MISSING_JSON_PROPERTY_FROM_API_RESPONSE("007", "There was a problem with the response from the API, an expected JSON property was missing."),
    CANT_RESOLVE_JSON_POINTER("008", "There was a problem fulfilling attribute '%s'. Expected to resolve JSON pointer '%s' but result was null."),
    NO_CHAINED_ATTRIBUTES("009", "There was a problem retrieving additional verification attributes: no chained attributes were available."),
    MISSING_CHAINED_ATTRIBUTE("010", "There was a problem retrieving additional verification attribute %s: chained attribute '%s' was unavailable."),
    CANT_UPDATE_DEVICE_TRUST("Device trust could not be updated for device %s."),
    NO_SESSION_ATTRIBUTES("011", "Required attributes uuid, user ID, and fuzzy device ID could not be retrieved from session state.");

    private String loggerCode;
    private String loggerMessage;
    private String exceptionMessage;

    /**
     * Leaves loggerCode and exceptionMessage null, so getExceptionMessage on these constants
     * returns null.
     */
    Error(final String loggerMessage) {
        this.loggerMessage = loggerMessage;
    }

    Error(final String loggerCode, final String exceptionMessage) {
        this.loggerCode = loggerCode;
        this.exceptionMessage = exceptionMessage;
    }

    public String getLoggerCode() {
        return loggerCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public String getLoggerMessage() {
        return loggerMessage;
    }
}

/*
 * Pairs each failure with a log code, a log message and an exception message, any of which may be
 * null. The two transaction entries carry only a log message, codes 002 to 009 carry no log
 * message, and NO_USER_ID and NO_BLACKBOX carry all three. Messages holding %s or %d are format
 * strings that need the arguments noted on their constant.
 */
package com.teltatec.adapters.iovation.api;

/**
 * Log codes and messages of this adapter. Format arguments are noted where a message takes some.
 */
public enum Error {
    COULD_NOT_DO_TRANSACTION_RISK_CHECK(null, "Transaction risk check could not be performed.", null),
    /**
     * Takes the user ID.
     */
    COULD_NOT_RETRIEVE_TRANSACTION_DETAILS(null, "Transaction details for user '%s' could not be retrieved.", null),
    NO_USER_ID("000", "The input parameters held no user ID.", "No user id was provided."),
    NO_BLACKBOX("001", "No blackbox could be built from the cookies.",
            "No blackbox was provided. Make sure the device details were captured by the previous adapter if applicable."),
    CANT_PARSE_API_REQUEST_DATA("002", null, "There was a problem parsing the request body."),
    CANT_CONNECT_TO_API("003", null, "There was a problem connecting to the API."),
    /**
     * Takes the int status and the reason phrase.
     */
    BAD_RESPONSE_FROM_API("004", null, "There was a problem with the response from the API, the service returned %d %s."),
    CANT_READ_RESPONSE_FROM_API("005", null, "There was a problem reading the response from the API."),
    MISSING_JSON_PROPERTY_FROM_API_RESPONSE("006", null, "There was a problem with the response from the API, an expected JSON property was missing."),
    /**
     * Takes the local attribute and the JSON pointer.
     */
    CANT_RESOLVE_JSON_POINTER("007", null, "There was a problem fulfilling attribute '%s'. Expected to resolve JSON pointer '%s' but result was null."),
    NO_CHAINED_ATTRIBUTES("008", null, "There was a problem retrieving transaction insight parameters: no chained attributes were available."),
    /**
     * Takes the local attribute.
     */
    MISSING_CHAINED_ATTRIBUTE("009", null, "There was a problem retrieving transaction insight parameter: chained attribute '%s' was unavailable.");

    /**
     * Codes are strings so leading zeros, as in "000", are kept; the two entries without a code
     * hold null here.
     */
    private final String loggerCode;
    private final String loggerMessage;
    private final String exceptionMessage;

    Error(final String loggerCode, final String loggerMessage, final String exceptionMessage) {
        this.loggerCode = loggerCode;
        this.loggerMessage = loggerMessage;
        this.exceptionMessage = exceptionMessage;
    }

    public String getLoggerCode() {
        return loggerCode;
    }

    public String getLoggerMessage() {
        return loggerMessage;
    }

    /**
     * Returns the raw text with placeholders unfilled; formatting BAD_RESPONSE_FROM_API's message
     * with 404 and "Not Found" ends in "the service returned 404 Not Found."
     */
    public String getExceptionMessage() {
        return exceptionMessage;
    }
}

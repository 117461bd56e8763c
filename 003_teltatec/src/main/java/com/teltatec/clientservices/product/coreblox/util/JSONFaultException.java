package com.teltatec.clientservices.product.coreblox.util;

import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Represents an exception retrieved from a JSON stream a politely formatted
 */
public class JSONFaultException extends Exception {

    private static final long serialVersionUID = -5402005855591108001L;

    private static final String ERROR_CODE = "errorCode";

    private static final String ERROR_MESSAGE = "errorMessage";

    /**
     * Error codes callers can compare against getjSONErrorCode().
     */
    public static final String ERROR_INVALID_TOKEN = "INVALID_TOKEN";

    public static final String ERROR_EXPIRED_TOKEN = "EXPIRED_TOKEN";

    public static final String ERROR_INVALID_TOKEN_TYPE = "INVALID_TOKEN_TYPE";

    public static final String ERROR_MISSING_USERID_PARAMETER = "MISSING_USERID_PARAMETER";

    public static final String ERROR_UNKNOWN_USERID = "UNKNOWN_USERID";

    public static final String ERROR_UNAUTHORIZED_TOKEN = "NOT_AUTHORIZED";

    public static final String ERROR_NOT_PROTECTED = "NOT_PROTECTED";

    private final static AdptLogger log = new AdptLogger(JSONFaultException.class.getName(), LoggerConfiguration.getInstance());

    /**
     * The associated JSON error code retrieved from the JSON stream.
     */
    private String jSONErrorCode = null;

    /**
     * The associated JSON message retrieved from the JSON stream
     */
    private String jSONErrorMessage = null;

    public String getjSONErrorCode() {
        return jSONErrorCode;
    }

    public String getjSONErrorMessage() {
        return jSONErrorMessage;
    }

    /**
     * Constructs a {@link JSONFaultException} with the specified detail message.
     * 
     * @param JSONErrorCode
     *            the {@link JSONFaultException#jSONErrorCode} value
     * @param JSONErrorMessage
     *            the {@link JSONFaultException#jSONErrorMessage} value
     */
    public JSONFaultException(String JSONErrorCode, String JSONErrorMessage) {
        // The detail message embeds both values verbatim, for example "ErrorCode was
        // [EXPIRED_TOKEN] Message was [...]".
        super("ErrorCode was [" + JSONErrorCode + "] Message was [" + JSONErrorMessage + "]");
        this.jSONErrorCode = JSONErrorCode;
        this.jSONErrorMessage = JSONErrorMessage;
    }

    /**
     * Returns null, not an exception, when the input parses to null or lacks either key. A
     * top-level JSON value that is not an object fails the cast.
     */
    public static JSONFaultException parse(String json) {
        // The whole input string is written to the debug log.
        log.debug("Parsing provided JSON String " + json);
        JSONObject result = (JSONObject) JSONValue.parse(json);
        // Both keys must be present. A key present with a JSON null value still passes and yields
        // a null field.
        if (result != null && result.containsKey(ERROR_CODE) && result.containsKey(ERROR_MESSAGE)) {
            // Both values must be JSON strings, or the cast throws ClassCastException.
            return new JSONFaultException((String) result.get(ERROR_CODE), (String) result.get(ERROR_MESSAGE));
        } else {
            return null;
        }
    }

}

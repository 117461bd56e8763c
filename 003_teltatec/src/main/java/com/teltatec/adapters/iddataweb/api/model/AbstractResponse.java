package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.adapter.support.Error;
import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.adapters.iddataweb.util.JsonPointerEvaluator;

/**
 * Base for responses that keep the raw JSON and read fields through JSON pointers; a getter throws
 * rather than returning a default when its field is absent.
 */
public abstract class AbstractResponse {
    private static final String MISSING_JSON_PROPERTY_LOG_MSG = "JSON pointer '%s' could not be evaluated against the response JSON: '%s'.";

    /**
     * Package-private so subclasses in this package can read the raw body.
     */
    String json;

    /**
     * Constructor for {@link AbstractResponse}
     *
     * @param json JSON string
     */
    AbstractResponse(String json) {
        this.json = json;
    }

    /**
     * Resolve {@code jsonPointer} against {@link AbstractResponse#json}.
     *
     * @param jsonPointer          the json pointer to resolve
     * @param jsonPointerEvaluator evaluates the json pointer against the response
     *
     * @return the resolved json pointer
     *
     * @throws MissingJsonPropertyException if the json pointer does not resolve in the response
     */
    JsonNode resolveJsonPointer(String jsonPointer, JsonPointerEvaluator jsonPointerEvaluator)
            throws MissingJsonPropertyException {
        // Only the evaluator decides what is resolved. jsonPointer is used solely in the log
        // message, so both must name the same path.
        JsonNode jsonNode = jsonPointerEvaluator.evaluateJsonPointer(json);
        if (jsonNode == null) {
            getLogger().debug(
                    String.format(MISSING_JSON_PROPERTY_LOG_MSG, jsonPointer, json));

            String errorMsg = Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getExceptionMessage();
            MissingJsonPropertyException missingJsonPropertyException = new MissingJsonPropertyException(errorMsg);
            // The exception carries the logger code of the same Error entry that supplied its
            // message, so the log code and the message match.
            missingJsonPropertyException.setErrorCode(Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getLoggerCode());

            throw missingJsonPropertyException;
        }

        return jsonNode;
    }

    /**
     * Gets the json.
     *
     * @return json
     */
    public String getJson() {
        return json;
    }

    /**
     * Gets an {@link AdptLogger} instance.
     *
     * @return {@link AdptLogger} instance
     */
    abstract AdptLogger getLogger();
}

/*
 * Reads an error code and an error description out of a response JSON string, using JSON pointer
 * evaluators built once as static constants over the shared object mapper, one per field. The code
 * lookup prefers /errorCode and falls back to /responseCode, while the description reads only
 * /errorDescription. Both methods return an empty string rather than null when nothing resolves,
 * and one shared instance is handed out through getInstance.
 */
package com.teltatec.adapters.iddataweb.api.error;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.iddataweb.util.JsonPointerEvaluator;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;

public class IdwApiErrorExtractor implements ErrorExtractor {
    private static final String RESPONSE_CODE_JSON_POINTER = "/responseCode";
    private static final JsonPointerEvaluator RESPONSE_CODE_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), RESPONSE_CODE_JSON_POINTER);

    private static final String ERROR_CODE_JSON_POINTER = "/errorCode";
    private static final JsonPointerEvaluator ERROR_CODE_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), ERROR_CODE_JSON_POINTER);

    private static final String ERROR_DESC_JSON_POINTER = "/errorDescription";
    private static final JsonPointerEvaluator ERROR_DESC_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), ERROR_DESC_JSON_POINTER);

    /**
     * An {@link IdwApiErrorExtractor} instance.
     */
    private static IdwApiErrorExtractor instance;

    @Override
    public String extractErrorCode(String responseJson) {
        // Stays empty when neither pointer resolves, so callers get "" and never null.
        String errorCode = "";

        JsonNode errorCodeNode = ERROR_CODE_JSON_POINTER_EVALUATOR.evaluateJsonPointer(responseJson);
        if (errorCodeNode != null) {
            errorCode = errorCodeNode.asText();
        } else {
            // Only consulted when /errorCode yields null; if both fields are present, /errorCode
            // wins.
            JsonNode responseCodeNode = RESPONSE_CODE_JSON_POINTER_EVALUATOR.evaluateJsonPointer(responseJson);
            if (responseCodeNode != null) {
                errorCode = responseCodeNode.asText();
            }
        }

        return errorCode;
    }

    @Override
    public String extractErrorDescription(String responseJson) {
        String errorDescription = "";

        JsonNode errorDescNode = ERROR_DESC_JSON_POINTER_EVALUATOR.evaluateJsonPointer(responseJson);
        if (errorDescNode != null) {
            errorDescription = errorDescNode.asText();
        }

        return errorDescription;
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return instance of this class
     */
    public static IdwApiErrorExtractor getInstance() {
        // Created on the first call and reused for every later call.
        if (instance == null) {
            instance = new IdwApiErrorExtractor();
        }

        return instance;
    }
}

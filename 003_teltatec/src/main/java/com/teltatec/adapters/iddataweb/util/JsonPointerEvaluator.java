/*
 * Applies one JSON Pointer expression, fixed at construction, to JSON text and returns the node it
 * selects, or null. Each call parses the text again with the given ObjectMapper, so one evaluator
 * can be reused across documents but repeats the parse every time. Every outcome is logged: the
 * expression and result at trace level, and bad input or parse failures at error level.
 */
package com.teltatec.adapters.iddataweb.util;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.node.MissingNode;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.node.NullNode;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import java.io.IOException;

public class JsonPointerEvaluator {
    private static final AdptLogger LOG = new AdptLogger(JsonPointerEvaluator.class.getName(), LoggerConfiguration.getInstance());
    private ObjectMapper objectMapper;
    private String searchExpression;

    public JsonPointerEvaluator(ObjectMapper objectMapper, String searchExpression) {
        this.objectMapper = objectMapper;
        this.searchExpression = searchExpression;
    }

    /**
     * Returns null for null or empty JSON, a null expression, unparsable JSON, a path that does
     * not exist, or a path holding JSON null, so callers need to test only for null.
     */
    public JsonNode evaluateJsonPointer(String jsonDataString) {
        Event evaluateExpressionEvent = new Event();
        evaluateExpressionEvent.setMessage("Evaluating expression: " + this.searchExpression);
        LOG.trace(evaluateExpressionEvent);
        JsonNode result = null;
        if (jsonDataString != null && this.searchExpression != null && !jsonDataString.isEmpty()) {
            try {
                JsonNode root = this.objectMapper.readTree(jsonDataString);
                // For {"a":{"b":"x"}}, "/a/b" gives the text node x, and "/a/c" gives a
                // MissingNode, which is turned into null below.
                result = root.at(this.searchExpression);
                if (result instanceof MissingNode || result instanceof NullNode) {
                    result = null;
                }
            } catch (IOException e) {
                Event processingErrorEvent = new Event();
                processingErrorEvent.setMessage("Error encountered while processing expression: [" + this.searchExpression + "], cause: [" + e + "]");
                LOG.error(processingErrorEvent);
            }

            if (result != null) {
                Event resultEvent = new Event();
                resultEvent.setMessage("Retrieved result: [" + result.toString() + "]");
                LOG.trace(resultEvent);
            } else {
                Event nullResultEvent = new Event();
                nullResultEvent.setMessage("Retrieved result: [null]");
                LOG.trace(nullResultEvent);
            }

            return result;
        } else {
            Event emptySearchExpressionEvent = new Event();
            emptySearchExpressionEvent.setMessage("Invalid search criteria, returning null");
            LOG.error(emptySearchExpressionEvent);
            return null;
        }
    }
}

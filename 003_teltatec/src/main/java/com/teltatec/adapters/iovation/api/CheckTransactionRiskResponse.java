/*
 * Wraps the raw JSON text of a fraud-check response and reads individual values from it on demand
 * with JSON pointers. On every call, each getter runs its shared static evaluator against the
 * stored string; nothing is cached. The result and tracking number are required: when the
 * evaluator returns null, the getter logs the pointer and full JSON at debug level and throws
 * MissingJsonPropertyException. The reason is optional and falls back to an empty string.
 */
package com.teltatec.adapters.iovation.api;

import com.teltatec.adapters.iovation.exception.MissingJsonPropertyException;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iovation.util.JsonPointerEvaluator;
import com.teltatec.adapters.iovation.util.ObjectMapperUtil;

/**
 * response schema for API: /subs/{subscriberId}/checks
 *
 * Reason: (optional) Why the result was returned.
 * Result: Recommendation of how to proceed with the transaction.
 * TrackingNumber: Unique key for the fraud check transaction.
 *
 */
public class CheckTransactionRiskResponse {

  private static final AdptLogger LOG = new AdptLogger(
    CheckTransactionRiskResponse.class.getName(),
    LoggerConfiguration.getInstance());

  /**
   * The debug message includes the whole response JSON next to the pointer that failed.
   */
  private static final String MISSING_JSON_PROPERTY_LOG_MSG = "JSON pointer '%s' could not be " +
    "evaluated against the response JSON: '%s'.";

  private static final String REASON_JSON_POINTER = "/reason";
  /**
   * Each evaluator is built once per class and shared by every instance, and all three use the
   * ObjectMapper from ObjectMapperUtil.
   */
  private static final JsonPointerEvaluator REASON_JSON_POINTER_EVALUTOR =
    new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(),
      REASON_JSON_POINTER);
  private static final String RESULT_JSON_POINTER = "/result";
  private static final JsonPointerEvaluator RESULT_JSON_POINTER_EVALUATOR =
    new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(),
      RESULT_JSON_POINTER);
  private static final String TRACKING_NUMBER_JSON_POINTER = "/trackingNumber";
  private static final JsonPointerEvaluator TRACKING_NUMBER_JSON_POINTER_EVALUTOR =
    new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(),
      TRACKING_NUMBER_JSON_POINTER);
  private String json;

  public CheckTransactionRiskResponse(String json) {
    this.json = json;
  }

  /**
   * Returns the /result value as text; {"result":"A"} gives "A" and {"result":5} gives "5". A
   * missing value throws.
   */
  public String getResult() throws MissingJsonPropertyException {
    JsonNode jsonPointerEvaluatorResult = RESULT_JSON_POINTER_EVALUATOR.evaluateJsonPointer(json);
    if (jsonPointerEvaluatorResult != null) {
      return jsonPointerEvaluatorResult.asText();
    }
    LOG.debug(String.format(MISSING_JSON_PROPERTY_LOG_MSG, RESULT_JSON_POINTER, json));
    MissingJsonPropertyException missingJsonPropertyException =
      new MissingJsonPropertyException(Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getExceptionMessage());
    missingJsonPropertyException.setErrorCode(Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getLoggerCode());
    throw missingJsonPropertyException;
  }

  public String getReason() {
    String reason;
    JsonNode jsonPointerEvaluatorResult = REASON_JSON_POINTER_EVALUTOR.evaluateJsonPointer(json);
    if (jsonPointerEvaluatorResult != null) {
      reason = jsonPointerEvaluatorResult.asText();
    } else {
      // An absent reason is expected, so an empty string is returned instead of an exception.
      reason = "";
    }
    return reason;
  }

  public long getTrackingNumber() throws MissingJsonPropertyException {
    JsonNode jsonPointerEvaluatorResult = TRACKING_NUMBER_JSON_POINTER_EVALUTOR.evaluateJsonPointer(json);
    if (jsonPointerEvaluatorResult != null) {
      // asLong converts the node, so 12345 or "12345" both give 12345, and text that is not a
      // number yields 0 rather than an error.
      return jsonPointerEvaluatorResult.asLong();
    }
    LOG.debug(String.format(MISSING_JSON_PROPERTY_LOG_MSG, TRACKING_NUMBER_JSON_POINTER, json));
    MissingJsonPropertyException missingJsonPropertyException =
      new MissingJsonPropertyException(Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getExceptionMessage());
    missingJsonPropertyException.setErrorCode(Error.MISSING_JSON_PROPERTY_FROM_API_RESPONSE.getLoggerCode());
    throw missingJsonPropertyException;
  }

  /**
   * Returns the exact string passed to the constructor.
   */
  public String getJson() {
    return json;
  }
}

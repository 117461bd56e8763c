/*
 * Defines the adapter's log events, each pairing a LogLevel with a three-digit code and a
 * format-style message template. Some templates carry %s or %d placeholders, and ApiResponseMapper
 * passes the failing pointer alongside NO_JSON_FOUND for its %s. Each constant fixes its level,
 * code and text at declaration.
 */
package com.teltatec.adapters.jamf.util;

import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.LogEvent;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.LogLevel;

public enum LoggerMessage implements LogEvent {

  /**
   * The %s takes the name of the attribute that came through empty.
   */
  INVALID_IDENTIFIER(LogLevel.ERROR, "001",
      "The %s was empty. The device identifier must be mapped to this attribute for this adapter to" + " function."),

  UNKNOWN_SEARCH_BY_FIELD_VALUE(LogLevel.DEBUG, "002",
      "Search by field found is unknown, using default type " + "of 'Serial Number'."),

  UNKNOWN_DEVICE_TYPE_VALUE(LogLevel.DEBUG, "003",
      "Device type provided by the user is via 'Device Type Attribute' is unknown," + " using value from 'Managed " + "Device'."),

  HTTP_RESPONSE_CODE(LogLevel.DEBUG, "004", "Http response code: %d"),

  /**
   * Expects the status code for %d first, then the message text for %s, in that order.
   */
  API_CALL_FAILED(LogLevel.ERROR, "005", "An error occurred during API call with HTTP status code %d and message:" + " %s"),

  API_RESPONSE_PARSE_FAILED(LogLevel.ERROR, "006", "An error occurred during parsing API response: %s"),

  DEVICE_TYPE_NOT_FOUND(LogLevel.ERROR, "007", "Device type not found from 'Device Type Attribute' or from" + " 'Managed Device'."),

  NO_RESULT_FOUND(LogLevel.INFO, "008", "No device found for provided device identifier %s"),

  NO_JSON_FOUND(LogLevel.DEBUG, "009", "Error found while parsing JSON for " + "pointer: %s"),

  ADAPTER_SUCCESS_IN_FAILURE_MODE(LogLevel.DEBUG, "010",
      "Failure Mode is " + "set to Bypass authentication: " + "marking adapter as successful."),

  REQUESTING_NEW_TOKEN(LogLevel.DEBUG, "011",
      "Access token is not cached or has expired. " + "Requesting new token."),

  REUSING_TOKEN(LogLevel.DEBUG, "012", "Reusing access token."),

  ERROR_PROCESSING_TOKEN(LogLevel.DEBUG, "013", "Error processing access token.");

  /**
   * Shared prefix for every event code, so changing it changes every reported code at once.
   */
  public static final String APP_MESSAGE_CODE = "JAMF";
  private final LogLevel level;
  private final String code;
  private final String message;

  LoggerMessage(LogLevel level, String code, String message) {
    this.level = level;
    this.code = code;
    this.message = message;
  }

  @Override
  public LogLevel getLevel() {
    return this.level;
  }

  @Override
  public String getCode() {
    // Joins the prefix and local code with a hyphen, so NO_JSON_FOUND reports JAMF-009.
    return APP_MESSAGE_CODE + "-" + this.code;
  }

  @Override
  public String getMessage() {
    return this.message;
  }
}

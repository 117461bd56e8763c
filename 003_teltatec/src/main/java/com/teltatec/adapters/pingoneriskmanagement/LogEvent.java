/*
 * Defines the adapter's catalogue of loggable events, pairing each one with a log level, a numeric
 * code and a message template for the shared integrations logger. Templates carry %s placeholders
 * whose argument order callers must follow, such as the user id before the risk level. getCode
 * puts a fixed product tag in front of the numeric code, so each event is reported under a
 * combined code such as "RISK 015".
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.LogLevel;

/**
 * Represents an event to be logged.
 */
public enum LogEvent implements com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.LogEvent {
  /**
   * Codes run from 000 to 021 in declaration order; nothing checks that they are unique, so a new
   * event needs a code that is not yet used.
   */
  NO_USERNAME_ERROR(LogLevel.ERROR, "000", "No user id was provided."),
  BEGIN_RISK_EVALUATION(LogLevel.TRACE, "001", "Begin risk evaluation for user \"%s\"."),
  RISK_EVALUATION_ERROR(LogLevel.ERROR, "002", "Risk evaluation failed for user \"%s\"."),
  RISK_EVALUATION_TRACE(LogLevel.TRACE, "003", "Exception was thrown during risk evaluation."),
  /**
   * Takes four arguments in order: user, risk level, risk value, then risk evaluation id.
   */
  RISK_EVALUATION_VALUE_DEBUG(LogLevel.DEBUG, "004", "Risk evaluation result for user \"%s\" was LEVEL=\"%s\", VALUE=\"%s\", with risk evaluation id \"%s\"."),
  RISK_EVALUATION_LEVEL_DEBUG(LogLevel.DEBUG, "005", "Risk level for user \"%s\" was \"%s\" with risk evaluation id \"%s\"."),
  BEGIN_RISK_FEEDBACK(LogLevel.TRACE, "006", "Begin risk feedback for risk evaluation \"%s\"."),
  SUCCESSFUL_RISK_FEEDBACK(LogLevel.DEBUG, "007", "Risk feedback successful for risk evaluation \"%s\" with completion status \"%s\"."),
  RISK_FEEDBACK_ERROR(LogLevel.ERROR, "008", "Risk feedback failed for risk evaluation id \"%s\"."),
  RISK_FEEDBACK_TRACE(LogLevel.TRACE, "009", "Exception was thrown during risk feedback."),
  NO_CHAINED_ATTRIBUTES(LogLevel.WARN, "010", "Unable to retrieve attributes; no chained attributes were available."),
  MISSING_OPTIONAL_USER_ATTRIBUTE(LogLevel.WARN, "011", "Unable to retrieve optional user attribute \"%s\"; chained attribute \"%s\" was not available."),
  /**
   * Takes the fallback value first and the user second, the reverse of most user-related events.
   */
  USING_FALLBACK(LogLevel.DEBUG, "012", "Failure Mode is 'Continue with fallback policy decision' so using fallback risk level and risk value of \"%s\" for user \"%s\"."),
  USING_FAILURE(LogLevel.DEBUG, "013", "Failure Mode is 'Fail' so failing authentication for user \"%s\"."),
  NO_RISK_RESULT(LogLevel.DEBUG, "014", "Risk evaluation \"%s\" for user \"%s\" did not include a risk result."),
  /**
   * Both configuration-action failures, including the one logged by GetRiskPolicySetsAction, are
   * at DEBUG level, so their exceptions show only when debug logging is enabled.
   */
  GET_RISK_POLICY_SETS_ACTION_FAILURE(LogLevel.DEBUG, "015", "Attempt to get risk policies from PingOne Risk Management was unsuccessful."),
  TEST_CONNECTION_ACTION_FAILURE(LogLevel.DEBUG, "016", "Connection test to PingOne Risk Management was unsuccessful."),
  REQUESTING_NEW_TOKEN(LogLevel.DEBUG, "017", "PingOne Risk Management access token is not cached or has expired. Requesting new token."),
  REUSING_TOKEN(LogLevel.DEBUG, "018", "Reusing PingOne Risk Management access token."),
  DEVICE_PROFILE_ERROR_THIS_ADPT(LogLevel.WARN, "019", "Device profile could not be retrieved from this adapter."),
  DEVICE_PROFILE_ERROR_PREV_ADPT(LogLevel.WARN, "020", "Device profile could not be retrieved from a previous adapter."),
  DEVICE_PROFILE_ERROR_THIS_ADPT_AUTHN_API(LogLevel.WARN, "021", "Device profile could not be retrieved from the AuthN API request.");

  private static final String PRODUCT_CODE = "RISK";
  private final LogLevel level;
  private final String code;
  private final String message;

  LogEvent(final LogLevel level, final String code, final String message) {
    this.level = level;
    this.code = code;
    this.message = message;
  }

  @Override
  public LogLevel getLevel() {
    return level;
  }

  @Override
  public String getCode() {
    // Joins the tag and the code with a space, so the code "015" is reported as "RISK 015".
    return PRODUCT_CODE + " " + code;
  }

  @Override
  public String getMessage() {
    return message;
  }
}

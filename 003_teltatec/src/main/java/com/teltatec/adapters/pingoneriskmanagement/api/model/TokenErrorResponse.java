/*
 * Carries the error and error_description strings of a failed token endpoint call, as one kind of
 * ApiErrorResponse.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The OAuth error body of the token endpoint.
 */
public class TokenErrorResponse implements ApiErrorResponse {
  private String error;
  /**
   * The shaded Jackson annotation binds the snake_case JSON name to this camel-case field.
   */
  @JsonProperty("error_description")
  private String errorDescription;

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }
}

/*
 * Holds one server answer, filled by Gson through the @SerializedName keys. With no setters, its
 * values come only from deserialization and stay at their initial null or empty list when a key is
 * absent.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to initialize, verify and cancel.
 */
@ApiModel(description = "The server's answer to initialize, verify and cancel.")
public class AuthNResponse {
  @SerializedName("context")
  private MessageContext context = null;

  /**
   * Empty rather than null when the server sends no results.
   */
  @SerializedName("credentialValidationResults")
  private List<AuthNResponseCredentialValidationResults> credentialValidationResults = new ArrayList<>();

  /**
   * Read from the JSON string by constant name, so the server's value must spell SUCCESS, FAIL,
   * CHALLENGE or ERROR exactly.
   */
  @SerializedName("attemptResponseCode")
  private ResponseCode attemptResponseCode = null;

  /**
   * Free text from the server; no constants for it are defined in this code.
   */
  @SerializedName("attemptReasonCode")
  private String attemptReasonCode = null;

  @SerializedName("challengeMethods")
  private AuthNResponseChallengeMethods challengeMethods = null;

  @ApiModelProperty(required = true, value = "")
  public MessageContext getContext() {
    return context;
  }

  @ApiModelProperty("Results of the credentials verified by this call.")
  public List<AuthNResponseCredentialValidationResults> getCredentialValidationResults() {
    // Returns the field itself, not a copy, so changes made through the list alter this response.
    return credentialValidationResults;
  }

  @ApiModelProperty(required = true, value = "")
  public ResponseCode getAttemptResponseCode() {
    return attemptResponseCode;
  }

  @ApiModelProperty("Specific details about the result of the attempt.")
  public String getAttemptReasonCode() {
    return attemptReasonCode;
  }

  @ApiModelProperty("The methods the client must complete when the response code is CHALLENGE.")
  public AuthNResponseChallengeMethods getChallengeMethods() {
    return challengeMethods;
  }
}

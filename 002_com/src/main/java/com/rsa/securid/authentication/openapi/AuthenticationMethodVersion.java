/*
 * Read-only model of one method version, filled by Gson from the methodAttributes and prompt keys,
 * with no setters.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of an authentication method: its attributes and the prompt shown to the user.
 */
@ApiModel(description = "One version of an authentication method: its attributes and the prompt shown to the user.")
public class AuthenticationMethodVersion {
  /**
   * Starts as an empty list, so a version whose JSON lacks the key still yields a list.
   */
  @SerializedName("methodAttributes")
  private List<NameValuePair> methodAttributes = new ArrayList<>();

  /**
   * Stays null when the server sends no prompt.
   */
  @SerializedName("prompt")
  private MethodPrompt prompt = null;

  @ApiModelProperty("Method-specific attributes, e.g. the PIN rules.")
  public List<NameValuePair> getMethodAttributes() {
    // Returns the live list, not a copy.
    return methodAttributes;
  }

  @ApiModelProperty("")
  public MethodPrompt getPrompt() {
    return prompt;
  }
}

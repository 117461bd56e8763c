/*
 * Carries the IDs that tie one request or response to an authentication attempt; Gson maps the
 * three fields to the JSON keys named on them.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

/**
 * The context of one message of an authentication attempt.
 */
@ApiModel(description = "The context of one message of an authentication attempt. Every request carries a new random \"messageId\" and the \"messageId\" of the previous server response in \"inResponseTo\".")
public class MessageContext {
  /**
   * Null until it is set or read from a server response.
   */
  @SerializedName("authnAttemptId")
  private String authnAttemptId = null;

  @SerializedName("messageId")
  private String messageId = null;

  @SerializedName("inResponseTo")
  private String inResponseTo = null;

  @ApiModelProperty("Authentication attempt ID issued by the server.")
  public String getAuthnAttemptId() {
    return authnAttemptId;
  }

  public void setAuthnAttemptId(String authnAttemptId) {
    this.authnAttemptId = authnAttemptId;
  }

  @ApiModelProperty(required = true, value = "Random ID of this message.")
  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  /**
   * inResponseTo has no getter, so in Java it is only written, and Gson then sends it with the
   * request.
   */
  public void setInResponseTo(String inResponseTo) {
    this.inResponseTo = inResponseTo;
  }
}

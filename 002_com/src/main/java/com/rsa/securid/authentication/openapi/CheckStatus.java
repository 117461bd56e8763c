package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The CheckStatus call allows a client to verify that an authentication started for the user with specific assurance requirements is completed. This allows the client to verify that an authentication attempt performed by another client is complete. No call to initialize is required prior to making this call. This interface can also remove information about the authentication attempt from the server. The server responds with a AuthNStatusResponse.
 */
@ApiModel(description = "The CheckStatus call allows a client to verify that an authentication started for the user with specific assurance requirements is completed. This allows the client to verify that an authentication attempt performed by another client is complete. No call to initialize is required prior to making this call. This interface can also remove information about the authentication attempt from the server. The server responds with a AuthNStatusResponse.")
public class CheckStatus {
  /**
   * Null until set, even though the model marks it required. Nothing here checks it before
   * sending.
   */
  @SerializedName("authnAttemptId")
  private String authnAttemptId = null;

  /**
   * Defaults to true, so a CheckStatus built without calling removeAttemptId asks the server to
   * drop the attempt. Pass false to leave the attempt for a later check.
   */
  @SerializedName("removeAttemptId")
  private Boolean removeAttemptId = true;

  public CheckStatus authnAttemptId(String authnAttemptId) {
    this.authnAttemptId = authnAttemptId;
    return this;
  }

   /**
   * The authentication ID provided as a result of an initialize call. This call may have been performed in another client or session.
   * @return authnAttemptId
  **/
  @ApiModelProperty(required = true, value = "The authentication ID provided as a result of an initialize call. This call may have been performed in another client or session.")
  public String getAuthnAttemptId() {
    return authnAttemptId;
  }

  public void setAuthnAttemptId(String authnAttemptId) {
    this.authnAttemptId = authnAttemptId;
  }

  public CheckStatus removeAttemptId(Boolean removeAttemptId) {
    this.removeAttemptId = removeAttemptId;
    return this;
  }

   /**
   * Requests that the authentication attempt ID be removed as a part of this \&quot;check\&quot; call.
   * @return removeAttemptId
  **/
  @ApiModelProperty("Requests that the authentication attempt ID be removed as a part of this \"check\" call.")
  public Boolean isRemoveAttemptId() {
    // This returns a Boolean wrapper, which is null if null was set. Unboxing it directly in a
    // condition would then throw NullPointerException.
    return removeAttemptId;
  }

  public void setRemoveAttemptId(Boolean removeAttemptId) {
    this.removeAttemptId = removeAttemptId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CheckStatus checkStatus = (CheckStatus) o;
    // Objects.equals treats two nulls as equal, so two instances holding only their defaults
    // compare equal.
    return Objects.equals(this.authnAttemptId, checkStatus.authnAttemptId) &&
        Objects.equals(this.removeAttemptId, checkStatus.removeAttemptId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(authnAttemptId, removeAttemptId);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CheckStatus {\n");
    
    sb.append("    authnAttemptId: ").append(toIndentedString(authnAttemptId)).append("\n");
    sb.append("    removeAttemptId: ").append(toIndentedString(removeAttemptId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Line breaks in nested output gain four spaces so nested fields line up under this class. A
    // null value prints as the text "null".
    return o.toString().replace("\n", "\n    ");
  }

}

/*
 * Request body for the cancel call: an attempt ID and a reason, set through chained methods and
 * written by Gson. There are no getters, so nothing in Java reads them back. The reason enum
 * carries its own adapter, so its wire value is the string held in each constant rather than
 * Gson's default naming.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.TypeAdapter;
import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.JsonAdapter;
import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.com.google.gson.stream.JsonReader;
import com.teltatec.adapters.securid.shaded.com.google.gson.stream.JsonWriter;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;

import java.io.IOException;

/**
 * Cancels an authentication attempt.
 */
@ApiModel(description = "Cancels an authentication attempt.")
public class Cancel {
  /**
   * ID of the authentication attempt to cancel.
   */
  @SerializedName("authnAttemptId")
  private String authnAttemptId = null;

  /**
   * Why the attempt is cancelled.
   */
  @JsonAdapter(ReasonEnum.Adapter.class)
  public enum ReasonEnum {
    USER_ACTION("USER_ACTION");

    private String value;

    ReasonEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Linear search over the constants; unknown text, or null, yields null instead of an
     * exception.
     */
    public static ReasonEnum fromValue(String text) {
      for (ReasonEnum b : ReasonEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ReasonEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ReasonEnum enumeration) throws IOException {
        // Writes the constant's value string, "USER_ACTION" for the one constant.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ReasonEnum read(final JsonReader jsonReader) throws IOException {
        // Expects a JSON string; fromValue turns any unknown value into null.
        String value = jsonReader.nextString();
        return ReasonEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Left null unless reason is called. With the plain GsonBuilder that JSON uses, null fields are
   * left out of the body.
   */
  @SerializedName("reason")
  private ReasonEnum reason = null;

  /**
   * Returns this, so authnAttemptId and reason can be chained on a new Cancel.
   */
  public Cancel authnAttemptId(String authnAttemptId) {
    this.authnAttemptId = authnAttemptId;
    return this;
  }

  public Cancel reason(ReasonEnum reason) {
    this.reason = reason;
    return this;
  }
}

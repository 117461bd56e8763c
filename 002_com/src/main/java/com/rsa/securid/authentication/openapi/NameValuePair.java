/*
 * Name and value pair that Gson maps to the name and value keys. Values are set by chaining
 * name(...) and value(...), and each returns this.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

/**
 * A generic name and value pair, e.g. a collected input or a method attribute.
 */
@ApiModel(description = "A generic name and value pair.")
public class NameValuePair {
  /**
   * Both fields stay null until set, and the plain GsonBuilder in JSON omits a null field from the
   * written JSON.
   */
  @SerializedName("name")
  private String name = null;

  @SerializedName("value")
  private String value = null;

  public NameValuePair name(String name) {
    this.name = name;
    return this;
  }

  @ApiModelProperty(required = true, value = "Name of the item.")
  public String getName() {
    return name;
  }

  public NameValuePair value(String value) {
    this.value = value;
    return this;
  }

  @ApiModelProperty("Value of the item.")
  public String getValue() {
    return value;
  }
}

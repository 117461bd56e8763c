/*
 * Plain bean for an error body from the risk API: the id, code and message strings are set and
 * read through accessors, and the class can be handled as an ApiErrorResponse.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The error body of the risk API.
 */
public class StandardApiErrorResponse implements ApiErrorResponse {
  private String id;
  private String code;
  private String message;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}

package com.teltatec.adapters.jamf.exception;

/** A Jamf Pro API call failed: with the HTTP status code of the failing response, or 0 when none was received. */
public class JamfProAPIException extends Exception {

  private final int statusCode;

  public JamfProAPIException(String message, Throwable cause) {
    super(message, cause);
    this.statusCode = 0;
  }

  public JamfProAPIException(String message, int statusCode) {
    super(message);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}

package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** A request could not be sent or its response could not be read. */
public class HttpServiceException extends Exception {

  public HttpServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}

package com.teltatec.adapters.jamf.exception;

/** No access token could be obtained from Jamf Pro. */
public class AccessTokenProviderException extends Exception {

  public AccessTokenProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}

package com.teltatec.adapters.jamf.shade.com.teltatec.util;

/** Thrown when a JSON pointer cannot be evaluated against a JSON document. */
public class JsonPointerUtilException extends Exception {

  public JsonPointerUtilException(String message, Throwable cause) {
    super(message, cause);
  }
}

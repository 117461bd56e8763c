package com.rsa.securid.authentication.openapi;

/**
 * Result of an authentication call. The JSON value is the constant's name.
 */
public enum ResponseCode {
  SUCCESS,

  FAIL,

  CHALLENGE,

  ERROR
}

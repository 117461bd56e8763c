/*
 * Pairs a status code with a GenericHttpBody; both are fixed at construction and returned as
 * given, and a null body is not rejected.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** A library-neutral HTTP response: status code and body. */
public class GenericHttpResponse {

  private final int statusCode;
  private final GenericHttpBody body;

  public GenericHttpResponse(int statusCode, GenericHttpBody body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public GenericHttpBody getBody() {
    return body;
  }
}

/*
 * Bundles method, URL and headers for a request that carries no body; all three are set once in
 * the constructor and returned as given, with no copying or null checks.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** A library-neutral HTTP request without a body. */
public class GenericHttpRequest {

  private final GenericHttpMethod method;
  private final String url;
  private final GenericHttpHeaders headers;

  public GenericHttpRequest(GenericHttpMethod method, String url, GenericHttpHeaders headers) {
    this.method = method;
    this.url = url;
    this.headers = headers;
  }

  public GenericHttpMethod getMethod() {
    return method;
  }

  public String getUrl() {
    return url;
  }

  public GenericHttpHeaders getHeaders() {
    return headers;
  }
}

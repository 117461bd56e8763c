/*
 * Sends each request through one HttpClient 5 client kept for the object's life. The response goes
 * to a builder that reads it inside the client's handler call. Any IOException becomes an
 * HttpServiceException that keeps the cause and its message.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5;

import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpResponse;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpServiceException;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.ClassicHttpRequest;

import java.io.IOException;

/** Sends requests with one HttpClient 5 client; each response is read and released, the client is kept. */
public class ApacheHttpClient {

  private final CloseableHttpClient httpClient;

  public ApacheHttpClient(CloseableHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  public GenericHttpResponse execute(ClassicHttpRequest request, ApacheHttpResponseBuilder responseBuilder)
      throws HttpServiceException {
    try {
      // With the handler form of execute, the client releases the response once build returns, so
      // build must read everything it needs before returning.
      return httpClient.execute(request, responseBuilder::build);
    } catch (IOException e) {
      throw new HttpServiceException("Exception executing HTTP request: " + e.getMessage(), e);
    }
  }
}

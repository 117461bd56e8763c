/*
 * Copies a generic request's method name, URL and headers into an HttpClient 5 request; nothing
 * else is carried over.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5;

import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpRequest;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.ClassicHttpRequest;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.io.support.ClassicRequestBuilder;

import java.util.Map;

/** Turns a generic request into an HttpClient 5 request. */
public class ApacheHttpRequestBuilder {

  public ClassicHttpRequest build(GenericHttpRequest request) {
    ClassicRequestBuilder builder = ClassicRequestBuilder.create(request.getMethod().name())
        .setUri(request.getUrl());
    // A request with no headers object gets no headers; the map gives one value per header name,
    // so each name is added at most once.
    if (request.getHeaders() != null) {
      for (Map.Entry<String, String> header : request.getHeaders().getHeaders().entrySet()) {
        builder.addHeader(header.getKey(), header.getValue());
      }
    }
    return builder.build();
  }
}

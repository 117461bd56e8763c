package com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5;

import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpService;

/** Builds an {@link HttpService} over Apache HttpClient 5 from a request builder, a client factory and a response builder. */
public class ApacheHttpServiceFactory {

  public HttpService make(ApacheHttpRequestBuilder requestBuilder, ApacheHttpClientFactory clientFactory,
      ApacheHttpResponseBuilder responseBuilder) {
    ApacheHttpClient client = clientFactory.make();
    return request -> client.execute(requestBuilder.build(request), responseBuilder);
  }
}

package com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5;

import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.impl.classic.HttpClients;

/** Makes the HttpClient 5 client; subclasses override {@link #make()} to set timeouts, TLS or proxies. */
public class ApacheHttpClientFactory {

  public ApacheHttpClient make() {
    return new ApacheHttpClient(HttpClients.createDefault());
  }
}

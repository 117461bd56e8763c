package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** Sends generic HTTP requests; callers never see the HTTP library underneath. */
public interface HttpService {

  GenericHttpResponse execute(GenericHttpRequest request) throws HttpServiceException;
}

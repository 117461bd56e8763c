/*
 * Converts a library-neutral GenericHttpRequest into a client-specific HttpRequest, throwing
 * HttpServiceException when the properties cannot become a request.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;

public interface HttpRequestBuilder {
	public HttpRequest buildHttpRequest(GenericHttpRequest properties) throws HttpServiceException;
}

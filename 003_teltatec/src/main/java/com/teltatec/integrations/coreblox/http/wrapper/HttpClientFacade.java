/*
 * Contract that sends a wrapped request and turns the reply into a library-neutral
 * GenericHttpResponse, reporting failures as HttpServiceException.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

public interface HttpClientFacade {
	public GenericHttpResponse execute(HttpRequest httpRequest) throws HttpServiceException;
}

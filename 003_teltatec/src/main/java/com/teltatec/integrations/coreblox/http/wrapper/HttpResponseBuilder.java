/*
 * Turns a response from the shaded Apache HttpClient into a GenericHttpResponse, so callers never
 * handle Apache types; failures surface as HttpServiceException.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

import com.teltatec.coreblox.shade.org.apache.http.HttpResponse;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

public interface HttpResponseBuilder {
	public GenericHttpResponse build(HttpResponse apacheHttpResponse) throws HttpServiceException;
}

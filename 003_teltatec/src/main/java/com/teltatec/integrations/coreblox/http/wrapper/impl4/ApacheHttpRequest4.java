/*
 * Wraps an Apache HttpUriRequest so it can travel through the library-neutral HttpRequest
 * contract; ApacheHttpClient4 casts getRequest back to HttpUriRequest.
 */
package com.teltatec.integrations.coreblox.http.wrapper.impl4;

import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpUriRequest;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequest;

public class ApacheHttpRequest4 implements HttpRequest {
	private HttpUriRequest httpRequest;
	
	public ApacheHttpRequest4(HttpUriRequest httpRequest) {
		this.httpRequest = httpRequest;
	}
	
	@Override
	public Object getRequest() {
		return this.httpRequest;
	}

}

/*
 * Sends a request through the injected CloseableHttpClient and converts the reply with the
 * injected HttpResponseBuilder before the Apache response is closed. The request has to wrap an
 * HttpUriRequest, as the ApacheHttpRequest4 produced by ApacheHttpRequestBuilder4 does.
 */
package com.teltatec.integrations.coreblox.http.wrapper.impl4;

import com.teltatec.coreblox.shade.org.apache.http.client.methods.CloseableHttpResponse;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpUriRequest;
import com.teltatec.coreblox.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.HttpClientFacade;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.HttpResponseBuilder;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.io.IOException;

public class ApacheHttpClient4 implements HttpClientFacade {
	private final CloseableHttpClient httpClient;
	private final HttpResponseBuilder responseBuilder;
	
	public ApacheHttpClient4(CloseableHttpClient httpClient, HttpResponseBuilder responseBuilder) {
		this.httpClient = httpClient;
		this.responseBuilder = responseBuilder;
	}
	@Override
	public GenericHttpResponse execute(HttpRequest httpRequest) throws HttpServiceException {
		CloseableHttpResponse apacheHttpResponse = null;
		GenericHttpResponse genericResponse = null;
		HttpUriRequest uriRequest = null;;
		try{
			// A wrapper holding any other type fails here with ClassCastException, which is
			// neither caught nor wrapped.
			uriRequest = (HttpUriRequest)httpRequest.getRequest();
			apacheHttpResponse = this.httpClient.execute(uriRequest);
			// The response is converted while still open, because reading the body needs the live
			// stream.
			genericResponse = responseBuilder.build(apacheHttpResponse);
		} catch (IOException e) {
				throw new HttpServiceException("Exception executing httpRequest", e);
		} finally {
			if (apacheHttpResponse != null) {
				try {
					// Closing runs after success and failure alike; close errors are dropped so
					// the built response or the original exception reaches the caller.
					apacheHttpResponse.close();
				} catch (IOException e) {
				}
			}
		}
		return genericResponse;
	}

}

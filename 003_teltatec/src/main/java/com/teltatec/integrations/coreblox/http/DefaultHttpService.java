/*
 * Runs an HTTP call in two steps: the request builder turns the library-neutral request
 * description into an HttpRequest, and the client facade executes it and returns a generic
 * response. Both collaborators are injected once in the constructor and kept final, so one service
 * reuses the same builder and client for every call and holds no other state.
 */
package com.teltatec.integrations.coreblox.http;

import com.teltatec.integrations.coreblox.http.wrapper.HttpClientFacade;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequestBuilder;
import com.teltatec.integrations.coreblox.http.wrapper.HttpService;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

public class DefaultHttpService implements HttpService {

	private final 	HttpRequestBuilder httpRequestBuilder;
	private final	HttpClientFacade httpClient;
    
	public DefaultHttpService(
    		final HttpRequestBuilder httpRequestBuilder,
    		final HttpClientFacade httpClient) {
    	this.httpRequestBuilder = httpRequestBuilder;
    	this.httpClient = httpClient;
    }
    
    @Override
	public GenericHttpResponse execute(final GenericHttpRequest httpRequestProperties) throws HttpServiceException {
	    
	    // Any HttpServiceException from building or executing propagates unchanged; nothing is
	    // caught or retried here.
	    final HttpRequest httpRequest = httpRequestBuilder.buildHttpRequest(httpRequestProperties);
	    final GenericHttpResponse httpResponse = httpClient.execute(httpRequest);
        
	    return httpResponse;
    }
    
    
}

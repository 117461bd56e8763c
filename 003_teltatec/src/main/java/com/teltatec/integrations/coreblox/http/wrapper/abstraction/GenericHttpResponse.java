/*
 * Immutable result of one call: status code, body text and headers. When
 * GenericHttpResponseBuilder fills it, the body is an empty string rather than null if the reply
 * had no entity.
 */
package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

public class GenericHttpResponse {
	private final String body;
	private final Integer statusCode;
	private final GenericHeaders headers;
	
	public GenericHttpResponse(GenericHeaders header, String body, Integer statusCode) {
		this.body = body;
		this.statusCode = statusCode;
		this.headers = header;
	}
	
	public String getBody() {
		return body;
	}
	
	public Integer getStatusCode() {
		return statusCode;
	}

	public GenericHeaders getGenericHeader(){
		return headers;
	}
}

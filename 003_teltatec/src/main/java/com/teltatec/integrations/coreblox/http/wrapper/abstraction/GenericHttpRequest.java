/*
 * Immutable holder of what a request needs: target URL, optional body, headers and method, read by
 * ApacheHttpRequestBuilder4. The header map is stored by reference, not copied here, so later
 * changes by the caller show through getHeaderMap.
 */
package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

import java.util.Map;

public class GenericHttpRequest {
	private final String URL;
	private final GenericPayload payload;
	private final Map<String, String> headerMap;
	private final GenericHttpRequestMethod method;
	
	public GenericHttpRequest(String URL, GenericPayload payload, Map<String, String> header, GenericHttpRequestMethod method) {
		this.URL = URL;
		this.payload = payload;
		this.headerMap = header;
		this.method = method;
	}
	public String getURL() {
		return URL;
	}
	
	public GenericPayload getPayload() {
		return payload;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public GenericHttpRequestMethod getMethod() {
		return method;
	}
}

package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

import java.util.Map;

/**
 * The response headers, one value per name.
 */
public class GenericHeaders {
	private final Map<String, String> headers;

	public GenericHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
}

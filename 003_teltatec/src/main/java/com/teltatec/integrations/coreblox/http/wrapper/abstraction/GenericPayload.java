/*
 * Immutable body for a GenericHttpRequest. ApacheHttpRequestBuilder4 attaches it only when content
 * is non-null, passing charset as the encoding name; an unknown name makes the build fail.
 */
package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

import com.teltatec.integrations.coreblox.http.wrapper.Payload;

public class GenericPayload implements Payload{
	private final String content;
	private final String charset;
	private final String contentType;
	
	public GenericPayload(String content, String charset, String contentType) {
		this.content = content;
		this.charset = charset;
		this.contentType = contentType;
	}
	
	public String getContent() {
		return content;
	}

	public String getCharset() {
		return charset;
	}

	public String getContentType() {
		return contentType;
	}
	
}

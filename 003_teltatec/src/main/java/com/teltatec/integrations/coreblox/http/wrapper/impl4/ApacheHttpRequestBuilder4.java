/*
 * Builds a shaded Apache request from a GenericHttpRequest in three steps: pick the request class
 * from the method, copy every header, then attach the payload as a StringEntity when the request
 * type can carry one. The result is wrapped in ApacheHttpRequest4 for ApacheHttpClient4 to send.
 */
package com.teltatec.integrations.coreblox.http.wrapper.impl4;

import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpDelete;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpGet;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpPatch;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpPost;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpPut;
import com.teltatec.coreblox.shade.org.apache.http.client.methods.HttpUriRequest;
import com.teltatec.coreblox.shade.org.apache.http.entity.StringEntity;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.HttpRequestBuilder;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequestMethod;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericPayload;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

public class ApacheHttpRequestBuilder4 implements HttpRequestBuilder {

	@Override
	public HttpRequest buildHttpRequest(GenericHttpRequest properties) throws HttpServiceException {
		HttpRequest httpRequest;
		GenericHttpRequestMethod method = properties.getMethod();
		HttpUriRequest apacheHttpRequest;

		// A null method throws NullPointerException at this switch. Each Apache constructor parses
		// the URL string, so a malformed URL fails with IllegalArgumentException rather than
		// HttpServiceException.
		switch (method) {
			case GET:
				apacheHttpRequest = new HttpGet(properties.getURL());
				break;
			case POST:
				apacheHttpRequest = new HttpPost(properties.getURL());
				break;
			case PATCH:
				apacheHttpRequest = new HttpPatch(properties.getURL());
				break;
			case DELETE:
				apacheHttpRequest = new HttpDelete(properties.getURL());
				break;
			case PUT:
				apacheHttpRequest = new HttpPut(properties.getURL());
				break;
			default:
				throw new HttpServiceException(String.format("Method \"%s\" not supported", method.toString()));
		}

		Map<String, String> header = properties.getHeaderMap();
		// addHeader appends rather than replaces, but the map holds each key once, so each name is
		// sent once; a null header map throws NullPointerException.
		for(String headerKey : header.keySet()){
			apacheHttpRequest.addHeader(headerKey, header.get(headerKey));
		}

		GenericPayload payload = properties.getPayload();
		// Only a null payload or null content counts as empty; an empty string is still attached
		// as a zero-length body.
		boolean isPayloadEmpty = payload == null || payload.getContent() == null;

		// Of the five methods only POST, PATCH and PUT produce an HttpEntityEnclosingRequestBase,
		// so a payload given with GET or DELETE is dropped without error.
		if (apacheHttpRequest instanceof HttpEntityEnclosingRequestBase && !isPayloadEmpty) {
			StringEntity entity = null;
			try {
				// An unknown charset name raises UnsupportedCharsetException, rethrown as
				// HttpServiceException with the cause kept.
				entity = new StringEntity(payload.getContent(), payload.getCharset());
			} catch (UnsupportedCharsetException e) {
				throw new HttpServiceException("Exception Building Payload:" + e.getMessage(), e);
			}
			((HttpEntityEnclosingRequestBase) apacheHttpRequest).setEntity(entity);
		}

		httpRequest = new ApacheHttpRequest4(apacheHttpRequest);
		return httpRequest;
	}

}

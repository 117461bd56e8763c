/*
 * Reads a shaded Apache HttpClient response into a GenericHttpResponse: build takes the status
 * code, then the body through buildResponseBody, then the headers through buildResponseHeader.
 * Reading the body consumes the entity stream, so build has to run before the response is closed,
 * as ApacheHttpClient4 does.
 */
package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

import com.teltatec.coreblox.shade.org.apache.http.Header;
import com.teltatec.coreblox.shade.org.apache.http.HttpEntity;
import com.teltatec.coreblox.shade.org.apache.http.HttpResponse;
import com.teltatec.coreblox.shade.org.apache.http.ParseException;
import com.teltatec.coreblox.shade.org.apache.http.util.EntityUtils;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.HttpResponseBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GenericHttpResponseBuilder implements HttpResponseBuilder {

	@Override
	public GenericHttpResponse build(HttpResponse apacheHttpResponse) throws HttpServiceException  {
		Integer httpStatusCode = apacheHttpResponse.getStatusLine().getStatusCode();
		String responseBody = buildResponseBody(apacheHttpResponse);
		GenericHeaders header = buildResponseHeader(apacheHttpResponse);
		GenericHttpResponse response = new GenericHttpResponse(header, responseBody, httpStatusCode);
		return response;
	}

	private String buildResponseBody(HttpResponse httpResponse) throws HttpServiceException  {
		HttpEntity entity = httpResponse.getEntity();
		// A reply with no entity yields an empty body string, and the early return skips the
		// stream cleanup below.
		String responseBody = "";
		if(entity == null)
			return responseBody;
		try{
			// UTF-8 is only the fallback; a charset named in the entity's Content-Type takes
			// precedence.
			responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8);
		}
		catch(ParseException e){
			throw new HttpServiceException("Exception Parsing Http Entity: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new HttpServiceException("Exception reading input stream of Http Entity: " + e.getMessage(), e);
		}
		finally{
			try{
				// Closing the content stream runs whether reading succeeded or failed; errors
				// while closing are ignored so they cannot replace the result or the first
				// exception.
				entity.getContent().close();
			}
			catch(UnsupportedOperationException | IOException e){}
		}
		return responseBody;
	}

	private GenericHeaders buildResponseHeader(HttpResponse apacheHttpResponse) {
		Header[] headers = apacheHttpResponse.getAllHeaders();
		Map<String, String> headerMap = new HashMap<String, String>();
		// Header names may repeat in HTTP; put keeps only the last value, so two Set-Cookie
		// headers end up as one entry.
		for(Header header : headers)
			headerMap.put(header.getName(), header.getValue());
		return new GenericHeaders(headerMap);
	}
}

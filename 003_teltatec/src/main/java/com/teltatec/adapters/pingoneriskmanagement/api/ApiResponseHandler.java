package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.ObjectMappers;
import com.teltatec.adapters.pingoneriskmanagement.api.model.ApiErrorResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.ApiResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.ClassicHttpResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.HttpEntity;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.HttpException;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.ParseException;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.io.HttpClientResponseHandler;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.io.entity.EntityUtils;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.message.StatusLine;

import java.io.IOException;

/**
 * Base implementation of the |HttpClientResponseHandler| used to manage the
 * handling of API responses. Maps non-error responses to the appropriate
 * ApiResponse implementation or maps the response body to an exception.
 */
public class ApiResponseHandler<T extends ApiResponse, S extends ApiErrorResponse>
		implements HttpClientResponseHandler<T> {

	private Class<T> responseClass;
	private final Class<S> errorResponseClass;

	/**
	 * CTOR
	 * 
	 * @param responseClass      response class
	 * @param errorResponseClass error response class
	 */
	public ApiResponseHandler(Class<T> responseClass, Class<S> errorResponseClass) {
		this.responseClass = responseClass;
		this.errorResponseClass = errorResponseClass;
	}

	@Override
	public T handleResponse(final ClassicHttpResponse response)
			throws HttpException, IOException, ApiResponseException {

		StatusLine statusLine = new StatusLine(response);
		HttpEntity entity = response.getEntity();
		// Throws for any error status before the body is mapped as a success payload.
		checkForHttpErrors(statusLine, entity);
		// The whole body is read into memory, then the entity is released.
		String responseBody = EntityUtils.toString(entity);
		EntityUtils.consumeQuietly(entity);
		T t = ObjectMappers.getDefault().readValue(responseBody, responseClass);
		// The raw JSON is kept alongside the mapped fields.
		t.setJson(responseBody);

		return t;
	}

	/**
	 * Check for http errors and throw an exception if there are errors.
	 * 
	 * @param statusLine
	 * @param entity
	 * @throws IOException
	 * @throws ApiResponseException
	 * @throws ParseException
	 */
	protected void checkForHttpErrors(StatusLine statusLine, HttpEntity entity)
			throws IOException, ApiResponseException, ParseException {
		// Every status from 300 up, redirects included, is treated as an error.
		if (statusLine.getStatusCode() >= 300) {

			String responseBody = EntityUtils.toString(entity);

			if (StringUtils.isNotBlank(responseBody)) {
				try {
					// If the body does not map to errorResponseClass, the mapping exception
					// propagates instead of ApiResponseException; the finally block still releases
					// the entity.
					S errorResponse = ObjectMappers.getDefault().readValue(responseBody, errorResponseClass);

					throw new ApiResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase(),
							errorResponse);
				} finally {
					EntityUtils.consume(entity);
				}
			} else {
				// A blank error body yields an exception with no error response.
				EntityUtils.consume(entity);
				throw new ApiResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}
		}
	}
}

package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.api.model.ApiErrorResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.HttpResponseException;

/**
 * Exception class for handling api response errors
 */
public class ApiResponseException extends HttpResponseException {

	private static final long serialVersionUID = 1L;

	private final String reasonPhrase;
	private final ApiErrorResponse errorResponse;

	/**
	 * CTOR
	 * 
	 * @param statusCode
	 * @param reasonPhrase
	 */
	public ApiResponseException(final int statusCode, final String reasonPhrase) {
		super(statusCode, reasonPhrase);
		this.reasonPhrase = reasonPhrase;
		// This form carries no parsed body, so getErrorResponse returns null and callers fall back
		// to the status and reason.
		this.errorResponse = null;
	}

	/**
	 * CTOR
	 * 
	 * @param statusCode
	 * @param reasonPhrase
	 * @param errorResponse API error response
	 */
	public ApiResponseException(final int statusCode, final String reasonPhrase, ApiErrorResponse errorResponse) {
		super(statusCode, reasonPhrase);
		this.reasonPhrase = reasonPhrase;
		this.errorResponse = errorResponse;
	}

	/**
	 * Return a phrase describing the response reason.
	 * 
	 * @return the reason phrase
	 */
	@Override
	public String getReasonPhrase() {
		// Returns the phrase passed to the constructor, kept in this class's own field.
		return reasonPhrase;
	}

	/**
	 * Getter
	 * 
	 * @return the API error response
	 */
	public ApiErrorResponse getErrorResponse() {
		return errorResponse;
	}
}

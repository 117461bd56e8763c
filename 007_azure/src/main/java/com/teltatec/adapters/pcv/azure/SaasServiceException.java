package com.teltatec.adapters.pcv.azure;

/**
 * A failed directory call; carries the directory's response body when there was one.
 */
public class SaasServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String responseBody;

	public SaasServiceException(final String responseBody, final String message) {
		super(message);
		this.responseBody = responseBody;
	}

	public SaasServiceException(final String message) {
		this(message, (Throwable) null);
	}

	public SaasServiceException(final String message, final Throwable cause) {
		super(message, cause);
		this.responseBody = null;
	}

	public String getResponseBody() {
		return responseBody;
	}

}

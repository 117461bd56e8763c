/*
 * Reports a failed access-token request for one client. The plain constructor gives only the base
 * message naming the client. The Builder can add the HTTP status plus the endpoint's error and
 * description, which TokenService takes from the error body of an ApiResponseException.
 */
package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;

import java.io.IOException;

public class TokenServiceException extends IOException {

	private static final long serialVersionUID = 1L;

	private static final String BASE_MESSAGE = "Request for access token for client %s failed";
	private static final String API_RESPONSE_MESSAGE = "The API responded with %d [%s - %s]";

	/**
	 * CTOR
	 * 
	 * @param clientId
	 * @param cause
	 */
	public TokenServiceException(String clientId, Throwable cause) {
		super(String.format(BASE_MESSAGE, clientId), cause);
	}

	/**
	 * CTOR
	 * 
	 * @param builder
	 */
	private TokenServiceException(Builder builder) {
		// The message comes from Builder.toString, so every setter call must happen before
		// build().
		super(builder.toString(), builder.cause);
	}

	/**
	 * Builder for constructing the object.
	 */
	public static class Builder {

		private String clientId;
		private int statusCode;
		private String error;
		private String errorDescription;
		private Throwable cause;

		public Builder setClientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder setStatusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		public Builder setError(String error) {
			this.error = error;
			return this;
		}

		public Builder setErrorDescription(String errorDescription) {
			this.errorDescription = errorDescription;
			return this;
		}

		/**
		 * Unlike the plain constructor, this setter accepts only an ApiResponseException as the
		 * cause.
		 */
		public Builder setCause(ApiResponseException apiResponseException) {
			this.cause = apiResponseException;
			return this;
		}

		public TokenServiceException build() {
			return new TokenServiceException(this);
		}

		@Override
		public String toString() {

			String message = String.format(BASE_MESSAGE, clientId);

			// The API detail is added only when both error and description are non-blank; for
			// example, client "c1" with 400, "invalid_client", "bad secret" gives "...client c1
			// failed. The API responded with 400 [invalid_client - bad secret]".
			if (StringUtils.isNotBlank(error) && StringUtils.isNotBlank(errorDescription)) {
				message += ". "
						+ String.format(API_RESPONSE_MESSAGE, statusCode, error, errorDescription);
			}

			return message;
		}
	}
}

package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;

import java.io.IOException;

/**
 * Exception thrown when a service error is encountered.
 */
public class RiskServiceException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Appended only when id, code and message are all non-blank, e.g. " The API responded with 400
	 * [id - x][code - text]".
	 */
	private static final String API_RESPONSE_MESSAGE = "The API responded with %d [id - %s][%s - %s]";

	/**
	 * CTOR
	 * 
	 * @param message error details
	 * @param cause   the cause
	 */
	public RiskServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * CTOR for builder
	 * 
	 * @param builder Builder
	 */
	private RiskServiceException(Builder builder) {
		// The builder's toString supplies the final message.
		super(builder.toString(), builder.cause);
	}

	/**
	 * Builder used to generate the exception
	 */
	public static class Builder {

		private String message;
		private Throwable cause;
		/**
		 * Stays 0 when never set, and that 0 then appears in the formatted message.
		 */
		private int statusCode;
		private String apiErrorId;
		private String apiErrorCode;
		private String apiErrorMessage;

		/**
		 * Set message.
		 * 
		 * @param message error message
		 * @return Builder instance
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the cause.
		 * 
		 * @param cause the cause
		 * @return Builder instance
		 */
		public Builder setCause(Throwable cause) {
			this.cause = cause;
			return this;
		}

		/**
		 * Set the status code.
		 * 
		 * @param statusCode the status code
		 * @return Builder instance
		 */
		public Builder setStatusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		/**
		 * Set the api error id.
		 * 
		 * @param apiErrorId the api error id
		 * @return Builder instance
		 */
		public Builder setApiErrorId(String apiErrorId) {
			this.apiErrorId = apiErrorId;
			return this;
		}

		/**
		 * Set the api error code.
		 * 
		 * @param apiErrorCode the api error code
		 * @return Builder instance
		 */
		public Builder setApiErrorCode(String apiErrorCode) {
			this.apiErrorCode = apiErrorCode;
			return this;
		}

		/**
		 * Set the api error message.
		 * 
		 * @param apiErrorMessage the api error message
		 * @return Builder instance
		 */
		public Builder setApiErrorMessage(String apiErrorMessage) {
			this.apiErrorMessage = apiErrorMessage;
			return this;
		}

		/**
		 * Build the exception.
		 * 
		 * @return RiskServiceException
		 */
		public RiskServiceException build() {
			// Each call creates a new exception from the builder's current state.
			return new RiskServiceException(this);
		}

		@Override
		public String toString() {

			String message = this.message;

			// If any of the three API fields is blank, the message is left exactly as set.
			if (StringUtils.isNotBlank(apiErrorId)
					&& StringUtils.isNotBlank(apiErrorCode)
					&& StringUtils.isNotBlank(apiErrorMessage)) {

				message += " "
						+ String.format(
								API_RESPONSE_MESSAGE,
								statusCode,
								apiErrorId,
								apiErrorCode,
								apiErrorMessage);
			}

			return message;
		}
	}
}

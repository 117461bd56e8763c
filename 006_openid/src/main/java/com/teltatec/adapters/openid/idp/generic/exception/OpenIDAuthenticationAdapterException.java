package com.teltatec.adapters.openid.idp.generic.exception;

/**
 * <p>
 * Exception for fatal conditions within the adapter.
 * </p>
 */
public class OpenIDAuthenticationAdapterException extends Exception {

	/**
	 * The instance holds no state of its own beyond the message and cause.
	 */
	private static final long serialVersionUID = 1L;

	public OpenIDAuthenticationAdapterException(String errorMessage) {
		super(errorMessage);
	}

	public OpenIDAuthenticationAdapterException(String errorMessage, Exception cause) {
		super(errorMessage, cause);
	}
}

package com.teltatec.adapters.pftoken.core;

/**
 * This exception is thrown in case PFToken timestamp cannot be accepted
 * 
 */
public class InvalidTimestampException extends PFTokenException {

	/**
	 * Constructs a new exception with the specified detail message.
	 * @param message the detail message
	 */
	public InvalidTimestampException(String message) {
		// A subclass of PFTokenException, so callers that catch PFTokenException also catch
		// timestamp rejections from PFToken.extract.
		super(message);
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * @param message the detail message
	 * @param cause the cause
	 */
	public InvalidTimestampException(String message, Throwable cause) {
		super(message, cause);
	}

}

/*
 * A checked exception for access-key problems, carrying either a message or a wrapped cause.
 */
package com.teltatec.adapters.securid.exception;

public class ApiKeyException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiKeyException() {
		super();
	}

	public ApiKeyException(String message) {
		super(message);
	}

	public ApiKeyException(Throwable cause) {
		super(cause);
	}
}

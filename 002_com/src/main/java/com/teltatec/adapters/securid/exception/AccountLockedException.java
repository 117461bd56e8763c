/*
 * A checked exception signalling that an account is locked, with an optional message.
 */
package com.teltatec.adapters.securid.exception;

public class AccountLockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AccountLockedException() {
		super();
	}

	public AccountLockedException(String message) {
		super(message);
	}
}

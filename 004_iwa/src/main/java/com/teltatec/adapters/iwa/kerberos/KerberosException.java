package com.teltatec.adapters.iwa.kerberos;

/**
 * A Kerberos login that failed: either the service account could not log in at the KDC, or the browser's ticket
 * was not accepted.
 */
public class KerberosException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean kdcLoginProblem;

	public KerberosException(String message, Throwable cause, boolean kdcLoginProblem) {
		super(message, cause);
		this.kdcLoginProblem = kdcLoginProblem;
	}

	public boolean isKdcLoginProblem() {
		return kdcLoginProblem;
	}

	public boolean isTgsValidationProblem() {
		return !kdcLoginProblem;
	}
}

package com.teltatec.adapters.iwa.idp;

/**
 * The user a Kerberos ticket was issued to: the principal "user@REALM" split at its '@'.
 */
public class IWASubject {

	private final String username;
	private final String domain;

	public IWASubject(String principal) {
		int at = principal.lastIndexOf('@');
		this.username = at < 0 ? principal : principal.substring(0, at);
		this.domain = at < 0 ? null : principal.substring(at + 1);
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}
}

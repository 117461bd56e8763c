/*
 * Pairs each Velocity variable name (key) with the fixed string stored under it (value).
 * SecurIdTemplate and its subclasses put value into their params map under key, so the template
 * receives, for example, "pf.username" as pfUsername.
 */
package com.teltatec.adapters.securid.template;

public enum PfVelocityParameter {
	PF_USERNAME("pfUsername", "pf.username"),
	PASS("pfPass", "pf.pass"),
	OK("pfOk", "pf.ok"),
	CANCEL("pfCancel", "pf.cancel"),
	NEW_PIN("pfNewPin", "pf.newpin"),
	CONFIRM_NEW_PIN("pfConfirmNewPin", "pf.confirm.newpin"),
	NEXT("pfNextToken", "pf.nexttoken");

	private final String key;
	private final String value;

	PfVelocityParameter(String key, String value) {
		this.key=key;
		this.value=value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}

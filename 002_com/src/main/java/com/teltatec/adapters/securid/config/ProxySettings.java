/*
 * Lists the three proxy modes by their display text, and lookup maps that text back to a mode.
 */
package com.teltatec.adapters.securid.config;

public enum ProxySettings {
	NO_PROXY("No Proxy"),
	SYSTEM_DEFAULTS("System Defaults"),
	CUSTOM("Custom");
	
	private String value;
	
	ProxySettings(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Does a linear, case-sensitive match on the display text. A null or unmatched input, such as
	 * "custom", returns null rather than throwing.
	 */
	public static ProxySettings lookup(final String value) {
        for (ProxySettings proxySetting : values()) {
            if (proxySetting.getValue().equals(value)) {
                return proxySetting;
            }
        }
        return null;
    }
}

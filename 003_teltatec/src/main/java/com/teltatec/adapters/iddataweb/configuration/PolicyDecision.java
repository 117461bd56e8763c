/*
 * Lists the three policy decision outcomes, each carrying the lowercase string that getValue
 * returns.
 */
package com.teltatec.adapters.iddataweb.configuration;

public enum PolicyDecision {
    ALLOW("allow"), OBLIGATION("obligation"), DENY("deny");
    private String value;

    PolicyDecision(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

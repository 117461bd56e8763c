/*
 * Maps attribute names to the JSON property names they carry; its one constant, POLICY_DECISION,
 * carries "policyDecision".
 */
package com.teltatec.adapters.iddataweb.configuration;

public enum IdwAttribute {
    POLICY_DECISION("policyDecision");

    private final String value;

    IdwAttribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

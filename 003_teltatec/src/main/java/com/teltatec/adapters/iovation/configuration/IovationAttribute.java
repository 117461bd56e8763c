/*
 * Gives each contract attribute its string key, e.g. BLACKBOX maps to "blackbox", returned by
 * getKey().
 */
package com.teltatec.adapters.iovation.configuration;

/**
 * The attributes of the adapter contract.
 */
public enum IovationAttribute {
    TRANSACTION_RISK_RESULT("transactionRiskResult"),
    BLACKBOX("blackbox");

    private final String key;

    IovationAttribute(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

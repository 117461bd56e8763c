package com.teltatec.adapters.pingoneriskmanagement;

// Core contract attributes.
public enum CoreContract {
    /**
     * The PingOne Risk Management risk level result.
     */
    RISK_LEVEL("riskLevel"),
    /**
     * The PingOne Risk Management risk value result.
     */
    RISK_VALUE("riskValue");

    private final String attributeName;

    CoreContract(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * Returns the contract attribute name, e.g. "riskLevel" for RISK_LEVEL, not the constant name,
     * so string conversion yields the attribute key.
     */
    @Override
    public String toString() {
        return attributeName;
    }
}

package com.teltatec.adapters.iovation.configuration;

/**
 * The fraud check results: the value the API returns and the attribute value the adapter puts in
 * its response.
 */
public enum Result {
    ALLOW("A", "allow"),
    DENY("D", "deny"),
    REVIEW("R", "review");

    private final String value;
    private final String attribute;

    Result(String value, String attribute) {
        this.value = value;
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public String getAttribute() {
        return attribute;
    }
}

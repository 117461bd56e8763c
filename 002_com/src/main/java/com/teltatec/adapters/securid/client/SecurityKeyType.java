package com.teltatec.adapters.securid.client;

/**
 * This enum defines the type of security key
 * specified and the verbiage used to describe each.
 */
public enum SecurityKeyType {
    ACCESS_KEY ("Access Key"),
    HMAC ("HMAC");

    private final String value;

    SecurityKeyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

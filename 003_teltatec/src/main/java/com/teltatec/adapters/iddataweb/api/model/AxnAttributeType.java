package com.teltatec.adapters.iddataweb.api.model;

import java.util.Arrays;

/**
 * value is the identifier matched by get(). name is a display label and stays null for the
 * one-argument constants AP_SESSION_ID and FUZZY_DEVICE_ID.
 */
public enum AxnAttributeType {
    AP_SESSION_ID("APSessionID"),
    FUZZY_DEVICE_ID("FuzzyDeviceID"),
    FULL_NAME("Full Name", "FullName"),
    EMAIL("Email", "Email"),
    INTERNATIONAL_ADDRESS("International Address", "InternationalAddress"),
    INTERNATIONAL_TELEPHONE("International Telephone", "InternationalTelephone"),
    DOB("Date of Birth", "DOB"),
    SSN4("SSN (Last 4 digits)", "SSN4"),
    SSN9("SSN (Full 9 digits)", "SSN9"),
    CUSTOM_ATTRIBUTE("Custom Attribute", "CustomAttribute"),
    /**
     * Built from CUSTOM_ATTRIBUTE, which must stay declared above these, e.g. "Custom Attribute 1"
     * and "CustomAttribute1".
     */
    CUSTOM_ATTRIBUTE_1(CUSTOM_ATTRIBUTE.getName() + " 1", CUSTOM_ATTRIBUTE.getValue() + "1"),
    CUSTOM_ATTRIBUTE_2(CUSTOM_ATTRIBUTE.getName() + " 2", CUSTOM_ATTRIBUTE.getValue() + "2"),
    CUSTOM_ATTRIBUTE_3(CUSTOM_ATTRIBUTE.getName() + " 3", CUSTOM_ATTRIBUTE.getValue() + "3"),
    CUSTOM_ATTRIBUTE_4(CUSTOM_ATTRIBUTE.getName() + " 4", CUSTOM_ATTRIBUTE.getValue() + "4"),
    CUSTOM_ATTRIBUTE_5(CUSTOM_ATTRIBUTE.getName() + " 5", CUSTOM_ATTRIBUTE.getValue() + "5");

    private String value;
    private String name;

    AxnAttributeType(String value) {
        this.value = value;
    }

    AxnAttributeType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Gets the value. Not to be confused with the {@link #name}.
     *
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the name. Not to be confused with the {@link #value}.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the {@link AxnAttributeType} with the given {@code value}.
     *
     * @param value the value to find
     *
     * @return AxnAttributeType or {@code null} if not found.
     */
    public static AxnAttributeType get(String value) {
        // Exact, case-sensitive match on value; null or an unknown value yields null.
        return Arrays.stream(values())
                .filter(attributeType -> attributeType.getValue().equals(value))
                .findFirst().orElse(null);
    }
}

package com.teltatec.adapters.iddataweb.api.model;

import java.util.Arrays;

/**
 * Declaration order matters: AxnAttribute keeps several sub-component sets in TreeSets, which
 * iterate in this order.
 */
public enum AxnSubComponent {
    AP_SESSION_ID("apSessionId"),
    FUZZY_DEVICE_ID("fuzzyDeviceID"),
    F_NAME("First Name", "fname"),
    M_NAME("Middle Name", "mname"),
    L_NAME("Last Name", "lname"),
    EMAIL("email"),
    STREET_NUMBER("Street Number", "street_number"),
    ROUTE("Route", "route"),
    SUBPREMISE("Apartment/Unit #", "subpremise"),
    LOCALITY("City/Town (locality)", "locality"),
    NEIGHBORHOOD("Neighborhood", "neighborhood"),
    POSTAL_CODE("ZIP/Postal Code", "postal_code"),
    ADMINISTRATIVE_AREA_LEVEL_1("State/Province", "administrative_area_level_1"),
    COUNTRY("Country", "country"),
    PREMISE("Building", "premise"),
    SUBLOCALITY("Sublocality", "sublocality"),
    ADMINISTRATIVE_AREA_LEVEL_3("City/Town (administrative_area_level_3)", "administrative_area_level_3"),
    SUBLOCALITY_LEVEL_5("Unit", "sublocality_level_5"),
    SUBLOCALITY_LEVEL_4("House", "sublocality_level_4"),
    SUBLOCALITY_LEVEL_3("Block", "sublocality_level_3"),
    SUBLOCALITY_LEVEL_2("District", "sublocality_level_2"),
    DIAL_CODE("Dial Code", "dialCode"),
    TELEPHONE("Telephone", "telephone"),
    MONTH("Month", "month"),
    DAY("Day", "day"),
    YEAR("Year", "year"),
    SSN4("ssn4"),
    SSN9("ssn9"),
    NAME("name"),
    VALUE("value");

    private String value;
    private String name;

    /**
     * One-argument constants leave name null; only value is set.
     */
    AxnSubComponent(String value) {
        this.value = value;
    }

    AxnSubComponent(String name, String value) {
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
     * Gets the {@link AxnSubComponent} with the given {@code value}.
     *
     * @param value the value to find
     *
     * @return AxnSubComponent or {@code null} if not found.
     */
    public static AxnSubComponent get(String value) {
        // Matches value exactly and case-sensitively, e.g. "fname" finds F_NAME but "First Name"
        // does not; an unknown or null value gives null.
        return Arrays.stream(values())
                .filter(subComponent -> subComponent.getValue().equals(value))
                .findFirst().orElse(null);
    }
}

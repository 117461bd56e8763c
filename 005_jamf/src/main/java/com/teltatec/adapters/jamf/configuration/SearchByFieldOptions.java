package com.teltatec.adapters.jamf.configuration;

import java.util.stream.Stream;

/**
 * Enumerates the API values accepted the {@code searchBy} query parameter.
 */
public enum SearchByFieldOptions {
    /**
     * The description is stored in the configuration and shown as a radio option. The apiValue
     * goes into the Jamf query. Declaration order sets the radio order through getNames.
     */
    DEVICE("Device ID", "id"),
    MAC_ADDRESS("MAC Address", "macaddress"),
    SERIAL_NUMBER("Serial Number", "serialnumber"),
    UDID("UDID", "udid")
    ;

    private final String description;
    private final String apiValue;

    SearchByFieldOptions(String description, String apiValue) {
        this.description = description;
        this.apiValue = apiValue;
    }

    /**
     * @return an array containing the {@code getDescription} values of the enum
     */
    public static String[] getNames() {
        // The result follows declaration order. A new array is created on each call.
        return Stream.of(SearchByFieldOptions.values())
                .map(SearchByFieldOptions::getDescription)
                .toArray(String[]::new);
    }

    /**
     * @return the {@code description} field
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the API value for the search option.
     *
     * @return {@code apiValue}
     */
    public String getApiValue() {
        return apiValue;
    }

    /**
     * Returns the enum value with the matching {@code description}
     *
     * @param description the description of the enum
     * @return the enum value or null if no match
     */
    public static SearchByFieldOptions findByDescription(String description) {
        // Case-sensitive match. Null or unknown input returns null, which
        // SearchByField.getFieldValue replaces with SERIAL_NUMBER.
        for (SearchByFieldOptions searchBy: SearchByFieldOptions.values()) {
            if (searchBy.description.equals(description)) {
                return searchBy;
            }
        }
        return null;
    }
}

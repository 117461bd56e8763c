package com.teltatec.adapters.jamf.configuration;

/**
 * A Jamf device type.
 */
public enum DeviceType {
    /**
     * The description is the label shown in PingFederate and matched by findByDescription, and
     * apiValue is the path segment sent to Jamf. The response prefix is the opening of the device
     * JSON, for example {"computer" for a computer record.
     */
    COMPUTERS("Computers", "computers", "{\"computer\""),
    MOBILE_DEVICES("Mobile devices", "mobiledevices", "{\"mobile_device\"");

    private final String description;

    private final String apiValue;

    /** The JSON prefix of the device response. */
    private final String responsePrefix;

    DeviceType(String description, String apiValue, String responsePrefix) {
        this.description = description;
        this.apiValue = apiValue;
        this.responsePrefix = responsePrefix;
    }

    /**
     * Returns the description of the device type.
     *
     * @return {@code description}
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the API value for the device type.
     *
     * @return {@code apiValue}
     */
    public String getApiValue() {
        return apiValue;
    }

    /**
     * Returns the JSON prefix of the Jamf device response.
     *
     * @return Example: {@code {"computer"}
     */
    public String getResponsePrefix() {
        return this.responsePrefix;
    }

    /**
     * Returns the device type that matches {@code apiValue} or null if not found.
     *
     * @param apiValue the API identifier
     * @return the device type or null
     */
    public static DeviceType findByApiValue(String apiValue) {
        // Exact, case-sensitive match. A null or unknown value matches nothing and returns null,
        // so callers must handle null.
        for (DeviceType type: DeviceType.values()) {
            if (type.apiValue.equals(apiValue)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the device type that matches {@code description} or null if not found.
     *
     * @param description the value shown in PingFederate
     * @return the device type or null
     */
    public static DeviceType findByDescription(String description) {
        // Compared against stored radio values such as "Computers". The match is case-sensitive,
        // and there is no fallback on a miss.
        for (DeviceType type: DeviceType.values()) {
            if (type.description.equals(description)) {
                return type;
            }
        }
        return null;
    }
}

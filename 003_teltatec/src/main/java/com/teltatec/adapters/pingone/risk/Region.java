/*
 * Lists the PingOne regions, each with a display name, a short code and its auth and API base
 * URLs; fromValue finds a region by code and getDefault names North America.
 */
package com.teltatec.adapters.pingone.risk;

import java.util.Arrays;

public enum Region {
    NORTH_AMERICA("North America", "NA", "https://auth.pingone.com", "https://api.pingone.com"),
    EUROPEAN_UNION("European Union", "EU", "https://auth.pingone.eu", "https://api.pingone.eu"),
    ASIA_PACIFIC("Asia-Pacific", "AP", "https://auth.pingone.asia", "https://api.pingone.asia"),
    CANADA("Canada", "CA", "https://auth.pingone.ca", "https://api.pingone.ca");

    private final String name;
    private final String value;
    private final String apiEndpoint;
    private final String authEndpoint;

    /**
     * Parameters take the auth URL before the API URL, the reverse of the field declaration order,
     * so each constant passes its auth URL third.
     */
    Region(String name, String value, String authEndpoint, String apiEndpoint) {
        this.name= name;
        this.value = value;
        this.apiEndpoint = apiEndpoint;
        this.authEndpoint = authEndpoint;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public String getAuthEndpoint() {
        return authEndpoint;
    }

    /**
     * Exact, case-sensitive match on the code: "EU" finds EUROPEAN_UNION, while "eu", an unknown
     * code or null give null rather than the default.
     */
    public static Region fromValue(String value) {
        return Arrays.stream(Region.values())
                .filter(region -> region.value.equals(value))
                .findFirst()
                .orElse(null);
    }

    public static Region getDefault() {
        return NORTH_AMERICA;
    }
}

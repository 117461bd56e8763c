/*
 * Lists the PingOne regions, each with a display name, the short value stored in configuration,
 * and its auth and API base URLs. fromValue turns a stored value back into its constant.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import java.util.Arrays;

public enum Region {

    NORTH_AMERICA("North America", "na", "https://auth.pingone.com", "https://api.pingone.com"),
    EUROPEAN_UNION("European Union", "eu", "https://auth.pingone.eu", "https://api.pingone.eu"),
    ASIA_PACIFIC("Asia-Pacific", "asia", "https://auth.pingone.asia", "https://api.pingone.asia");

    private final String name;
    private final String value;
    private final String apiEndpoint;
    private final String authEndpoint;

    /**
     * The parameter order is auth endpoint, then API endpoint, which differs from the field order
     * above; swapping the arguments in a constant would swap its URLs.
     */
    Region(String name, String value, String authEndpoint, String apiEndpoint) {
        this.name = name;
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
     * Matches value exactly and case-sensitively against each constant's short value. For example,
     * "eu" gives EUROPEAN_UNION, while "EU", null or an unknown string gives null.
     */
    public static Region fromValue(String value) {
        return Arrays.stream(Region.values())
                .filter(region -> region.value.equals(value))
                .findFirst()
                .orElse(null);
    }
}

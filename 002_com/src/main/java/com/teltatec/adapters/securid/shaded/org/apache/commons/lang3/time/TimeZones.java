/*
 * Holds the time zone ID constant "GMT"; the private constructor blocks outside instantiation.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.time;

public class TimeZones {
    public static final String GMT_ID = "GMT";

    private TimeZones() {
    }
}

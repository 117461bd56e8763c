/*
 * Builds the device-profile-required state model, stamping a fixed profiling type and the caller's
 * timeout in milliseconds.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.authn;

import com.teltatec.sdk.api.authn.model.state.DeviceProfileRequired;

/**
 * Custom DeviceProfileRequired model.
 */
public class CustomDeviceProfileRequired extends DeviceProfileRequired {

    public static String DEVICE_PROFILING_TYPE = "PINGONE-RISK";

    /**
     * The timeout is stored as given, with no range check.
     */
    public CustomDeviceProfileRequired(final int deviceProfilingTimeoutInMillis) {
        setDeviceProfilingType(DEVICE_PROFILING_TYPE);
        setDeviceProfilingTimeoutMillis(deviceProfilingTimeoutInMillis);
    }
}

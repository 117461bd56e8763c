/*
 * Extends the SDK's device-profile-required state model with a script URL field described for the
 * API schema; the timeout and profiling type set by callers come from the parent.
 */
package com.teltatec.adapters.iddataweb.authn.api.state;

import com.teltatec.sdk.api.authn.model.state.DeviceProfileRequired;

import io.swagger.v3.oas.annotations.media.Schema;

public class CustomDeviceProfileRequired extends DeviceProfileRequired {
    private String deviceProfilingScriptUrl;

    @Schema(description = "The device profiling script url for ID DataWeb.")
    public String getDeviceProfilingScriptUrl() {
        return deviceProfilingScriptUrl;
    }

    public void setDeviceProfilingScriptUrl(String deviceProfilingScriptUrl) {
        this.deviceProfilingScriptUrl = deviceProfilingScriptUrl;
    }
}

// Stand-in for the host SDK's model of the DEVICE_PROFILE_REQUIRED state.
package com.teltatec.sdk.api.authn.model.state;

public class DeviceProfileRequired {

    private String deviceProfilingType;
    private int deviceProfilingTimeoutMillis;

    public String getDeviceProfilingType() {
        return deviceProfilingType;
    }

    public void setDeviceProfilingType(String deviceProfilingType) {
        this.deviceProfilingType = deviceProfilingType;
    }

    public int getDeviceProfilingTimeoutMillis() {
        return deviceProfilingTimeoutMillis;
    }

    public void setDeviceProfilingTimeoutMillis(int deviceProfilingTimeoutMillis) {
        this.deviceProfilingTimeoutMillis = deviceProfilingTimeoutMillis;
    }
}

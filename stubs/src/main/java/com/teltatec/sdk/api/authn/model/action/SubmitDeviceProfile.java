// Stand-in for the host SDK's body model of the submitDeviceProfile action: {"deviceProfile": {...}}.
package com.teltatec.sdk.api.authn.model.action;

import com.teltatec.sdk.api.authn.model.DeviceProfile;

public class SubmitDeviceProfile<T extends DeviceProfile> {

    private T deviceProfile;

    public T getDeviceProfile() {
        return deviceProfile;
    }
}

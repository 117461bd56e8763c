package com.teltatec.adapters.pingoneriskmanagement.api.authn;

import com.teltatec.adapters.pingoneriskmanagement.DeviceProfile;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Custom submit-device-profile action model.
 */
public class SubmitDeviceProfile extends com.teltatec.sdk.api.authn.model.action.SubmitDeviceProfile<DeviceProfile> {

    /**
     * Retrieves the device profile.
     *
     * @return the device profile
     */
    @Override
    @Schema(description = "The device profile.")
    public DeviceProfile getDeviceProfile() {
        // Overridden only to attach the schema description; the value is the parent's, unchanged.
        return super.getDeviceProfile();
    }
}

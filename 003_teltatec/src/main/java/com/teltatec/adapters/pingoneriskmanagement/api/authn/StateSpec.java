package com.teltatec.adapters.pingoneriskmanagement.api.authn;

import com.teltatec.sdk.api.authn.common.CommonStateSpec;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

/**
 * Contains the custom {@link AuthnStateSpec}s for this adapter.
 */
public class StateSpec {

    /** The device-profile-required state, offering the submit-device-profile action. */
    public static final AuthnStateSpec<CustomDeviceProfileRequired> DEVICE_PROFILE_REQUIRED = new AuthnStateSpec.Builder()
            .template(CommonStateSpec.DEVICE_PROFILE_REQUIRED, CustomDeviceProfileRequired.class)
            .action(ActionSpec.SUBMIT_DEVICE_PROFILE)
            .build();
}

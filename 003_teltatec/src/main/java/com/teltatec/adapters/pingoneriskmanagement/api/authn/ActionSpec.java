package com.teltatec.adapters.pingoneriskmanagement.api.authn;

import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.spec.AuthnActionSpec;

/**
 * Contains the custom {@link AuthnActionSpec}s for this adapter.
 */
public class ActionSpec {
    /** The submit-device-profile action, bound to this adapter's action model. */
    public static final AuthnActionSpec<SubmitDeviceProfile> SUBMIT_DEVICE_PROFILE = new AuthnActionSpec.Builder()
            .template(CommonActionSpec.SUBMIT_DEVICE_PROFILE, SubmitDeviceProfile.class)
            .build();

}

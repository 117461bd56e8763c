// Stand-in for the host SDK's predefined API actions.
package com.teltatec.sdk.api.authn.common;

import com.teltatec.sdk.api.authn.model.action.SubmitDeviceProfile;
import com.teltatec.sdk.api.authn.spec.AuthnActionSpec;

public final class CommonActionSpec {

    @SuppressWarnings("rawtypes")
    public static final AuthnActionSpec<SubmitDeviceProfile> SUBMIT_DEVICE_PROFILE =
            new AuthnActionSpec<>("submitDeviceProfile", SubmitDeviceProfile.class);

    /** Takes no body. */
    public static final AuthnActionSpec<Void> CONTINUE_AUTHENTICATION =
            new AuthnActionSpec<>("continueAuthentication", null);

    private CommonActionSpec() {
    }
}

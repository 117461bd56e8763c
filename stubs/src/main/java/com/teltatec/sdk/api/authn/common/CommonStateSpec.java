// Stand-in for the host SDK's predefined API states.
package com.teltatec.sdk.api.authn.common;

import java.util.Collections;

import com.teltatec.sdk.api.authn.model.state.DeviceProfileRequired;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

public final class CommonStateSpec {

    public static final AuthnStateSpec<DeviceProfileRequired> DEVICE_PROFILE_REQUIRED =
            new AuthnStateSpec<>("DEVICE_PROFILE_REQUIRED", DeviceProfileRequired.class,
                    Collections.singletonList(CommonActionSpec.SUBMIT_DEVICE_PROFILE));

    private CommonStateSpec() {
    }
}

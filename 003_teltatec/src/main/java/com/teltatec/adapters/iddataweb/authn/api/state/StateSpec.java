/*
 * Holds the plugin's authentication state specs. DEVICE_PROFILE_REQUIRED reuses the SDK's common
 * device-profile-required template with the custom model class and permits the
 * continue-authentication action. The private constructor throws, which blocks instantiation.
 */
package com.teltatec.adapters.iddataweb.authn.api.state;

import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.common.CommonStateSpec;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

public class StateSpec {

    private StateSpec() {
        throw new IllegalStateException("Utility class");
    }

    public static final AuthnStateSpec<CustomDeviceProfileRequired> DEVICE_PROFILE_REQUIRED =
            new AuthnStateSpec.Builder<CustomDeviceProfileRequired>()
                    .template(CommonStateSpec.DEVICE_PROFILE_REQUIRED, CustomDeviceProfileRequired.class)
                    .action(CommonActionSpec.CONTINUE_AUTHENTICATION)
                    .build();
}

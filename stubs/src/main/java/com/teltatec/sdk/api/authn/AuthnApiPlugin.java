// Stand-in for the host SDK's interface of a plug-in that takes part in the authentication JSON API.
package com.teltatec.sdk.api.authn;

import com.teltatec.sdk.api.authn.spec.PluginApiSpec;

public interface AuthnApiPlugin {

    /** The states (and their actions) the plug-in can answer with. */
    PluginApiSpec getApiSpec();

    default AuthnApiPluginDescriptor getApiPluginDescriptor() {
        return new AuthnApiPluginDescriptor.Builder().interactive(true).build();
    }
}

// Stand-in for the host SDK's list of the API states a plug-in publishes.
package com.teltatec.sdk.api.authn.spec;

import java.util.List;

public class PluginApiSpec {

    private final List<AuthnStateSpec<?>> states;

    public PluginApiSpec(List<AuthnStateSpec<?>> states) {
        this.states = states;
    }
}

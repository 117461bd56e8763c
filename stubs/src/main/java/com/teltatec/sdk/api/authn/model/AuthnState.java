// Stand-in for the host SDK's API state to be written: the state spec and its model.
package com.teltatec.sdk.api.authn.model;

import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

public class AuthnState<T> {

    private final AuthnStateSpec<T> spec;
    private final T model;
    private final String selfUrl;

    public AuthnState(AuthnStateSpec<T> spec, T model, String selfUrl) {
        this.spec = spec;
        this.model = model;
        this.selfUrl = selfUrl;
    }

    public AuthnStateSpec<T> getSpec() {
        return spec;
    }

    public T getModel() {
        return model;
    }

    /** The URL the client posts the state's actions to. */
    public String getSelfUrl() {
        return selfUrl;
    }
}

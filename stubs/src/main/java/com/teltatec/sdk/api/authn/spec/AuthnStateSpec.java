// Stand-in for the host SDK's API state: a status, the model class written with it, and the allowed actions.
package com.teltatec.sdk.api.authn.spec;

import java.util.ArrayList;
import java.util.List;

public class AuthnStateSpec<T> {

    private final String status;
    private final Class<T> modelClass;
    private final List<AuthnActionSpec<?>> actions;

    public AuthnStateSpec(String status, Class<T> modelClass, List<AuthnActionSpec<?>> actions) {
        this.status = status;
        this.modelClass = modelClass;
        this.actions = actions;
    }

    public String getStatus() {
        return status;
    }

    public List<AuthnActionSpec<?>> getActions() {
        return actions;
    }

    public static class Builder<T> {

        private String status;
        private Class<T> modelClass;
        private final List<AuthnActionSpec<?>> actions = new ArrayList<>();

        /** Takes the status of template (not its actions), with another model class. */
        public Builder<T> template(AuthnStateSpec<?> template, Class<T> modelClass) {
            this.status = template.getStatus();
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> action(AuthnActionSpec<?> action) {
            actions.add(action);
            return this;
        }

        public AuthnStateSpec<T> build() {
            return new AuthnStateSpec<>(status, modelClass, new ArrayList<>(actions));
        }
    }
}

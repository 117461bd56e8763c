// Stand-in for the host SDK's API action: an id and the model class of the posted JSON body.
package com.teltatec.sdk.api.authn.spec;

import javax.servlet.http.HttpServletRequest;

import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

public class AuthnActionSpec<T> {

    private final String id;
    private final Class<T> modelClass;

    public AuthnActionSpec(String id, Class<T> modelClass) {
        this.id = id;
        this.modelClass = modelClass;
    }

    public String getId() {
        return id;
    }

    /** null when the action takes no body. */
    public Class<T> getModelClass() {
        return modelClass;
    }

    /** Whether the request posts this action (see AuthnApiSupport.getActionId). */
    public boolean isRequested(HttpServletRequest req) {
        return id.equals(AuthnApiSupport.getDefault().getActionId(req));
    }

    public static class Builder<T> {

        private String id;
        private Class<T> modelClass;

        /** Takes the id of template, with another model class. */
        public Builder<T> template(AuthnActionSpec<?> template, Class<T> modelClass) {
            this.id = template.getId();
            this.modelClass = modelClass;
            return this;
        }

        public AuthnActionSpec<T> build() {
            return new AuthnActionSpec<>(id, modelClass);
        }
    }
}

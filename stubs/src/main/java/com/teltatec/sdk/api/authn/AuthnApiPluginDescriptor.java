// Stand-in for the host SDK's description of how a plug-in takes part in the authentication JSON API.
package com.teltatec.sdk.api.authn;

public class AuthnApiPluginDescriptor {

    private final boolean interactive;

    private AuthnApiPluginDescriptor(boolean interactive) {
        this.interactive = interactive;
    }

    public static class Builder {

        private boolean interactive;

        public Builder interactive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        public AuthnApiPluginDescriptor build() {
            return new AuthnApiPluginDescriptor(interactive);
        }
    }
}

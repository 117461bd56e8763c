// Stand-in for the host SDK's authentication policy of the current request.
package org.sourceid.saml20.adapter.idp.authn;

public class AuthnPolicy {

    private final boolean reauthenticate;
    private final boolean allowUserInteraction;

    public AuthnPolicy(boolean reauthenticate, boolean allowUserInteraction) {
        this.reauthenticate = reauthenticate;
        this.allowUserInteraction = allowUserInteraction;
    }

    /** The user must authenticate again even with an existing session. */
    public boolean reauthenticate() {
        return reauthenticate;
    }

    /** The adapter may show pages to the user. */
    public boolean allowUserInteraction() {
        return allowUserInteraction;
    }
}

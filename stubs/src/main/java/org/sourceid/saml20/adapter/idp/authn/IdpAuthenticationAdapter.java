// Stand-in for the host SDK's (legacy) IdP authentication adapter interface.
package org.sourceid.saml20.adapter.idp.authn;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;

public interface IdpAuthenticationAdapter {

    IdpAuthnAdapterDescriptor getAdapterDescriptor();

    void configure(Configuration configuration);

    /** The attributes of the authenticated user, or null when the adapter has written the response. */
    @SuppressWarnings("rawtypes")
    Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId, AuthnPolicy authnPolicy,
                    String resumePath) throws AuthnAdapterException, IOException;

    /** true when logout is finished; false when the adapter redirected and wants to be called again. */
    @SuppressWarnings("rawtypes")
    boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp, String resumePath)
            throws AuthnAdapterException, IOException;
}

// Stand-in for the host SDK's SP authentication adapter interface.
package org.sourceid.saml20.adapter.sp.authn;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;

public interface SpAuthenticationAdapter {

    AuthnAdapterDescriptor getAdapterDescriptor();

    void configure(Configuration configuration);

    /** Starts the local session; may redirect and return null. */
    Serializable createAuthN(SsoContext ssoContext, HttpServletRequest req, HttpServletResponse resp, String resumePath)
            throws AuthnAdapterException, IOException;

    boolean logoutAuthN(Serializable authnBean, HttpServletRequest req, HttpServletResponse resp, String resumePath)
            throws AuthnAdapterException, IOException;

    /** The linked local user id, or null after redirecting to an account-linking page. */
    String lookupLocalUserId(HttpServletRequest req, HttpServletResponse resp, String partnerIdpEntityId,
                             String resumePath) throws AuthnAdapterException, IOException;
}

// Stand-in for the host SDK's IdP adapter interface with input parameters and a status result.
package com.teltatec.sdk;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter;

public interface IdpAuthenticationAdapterV2 extends IdpAuthenticationAdapter {

    /**
     * inParameters keys are "com.teltatec.adapter.input.parameter." + a name (resume.path, partner.entityid,
     * authn.policy, chained.attributes, userid, ...). IN_PROGRESS means the adapter has written the response.
     */
    AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
            throws AuthnAdapterException, IOException;

    Map<String, Object> getAdapterInfo();
}

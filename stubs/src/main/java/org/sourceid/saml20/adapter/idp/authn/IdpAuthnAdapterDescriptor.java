// Stand-in for the host SDK's description of an IdP authentication adapter.
package org.sourceid.saml20.adapter.idp.authn;

import java.util.Set;

import org.sourceid.saml20.adapter.AuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

public class IdpAuthnAdapterDescriptor extends AuthnAdapterDescriptor {

    /** The last argument (false in all callers) is kept but not used by the stand-in host. */
    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapter adapter, String name, Set<String> attributeContract,
                                     boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor,
                                     boolean unused) {
        super(adapter, name, attributeContract, supportsExtendedContract, guiDescriptor);
    }
}

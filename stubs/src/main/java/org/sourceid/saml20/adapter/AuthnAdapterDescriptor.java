// Stand-in for the host SDK's description of an authentication adapter.
package org.sourceid.saml20.adapter;

import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

import com.teltatec.sdk.PluginDescriptor;

public class AuthnAdapterDescriptor extends PluginDescriptor {

    public AuthnAdapterDescriptor(Object adapter, String name, Set<String> attributeContract,
                                  boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor) {
        super(name, adapter, guiDescriptor);
        setAttributeContractSet(attributeContract);
        setSupportsExtendedContract(supportsExtendedContract);
    }
}

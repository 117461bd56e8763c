// Stand-in for the host SDK's admin GUI description of an adapter.
package org.sourceid.saml20.adapter.gui;

import com.teltatec.sdk.GuiConfigDescriptor;

public class AdapterConfigurationGuiDescriptor extends GuiConfigDescriptor {

    public AdapterConfigurationGuiDescriptor() {
    }

    public AdapterConfigurationGuiDescriptor(String description) {
        setDescription(description);
    }
}

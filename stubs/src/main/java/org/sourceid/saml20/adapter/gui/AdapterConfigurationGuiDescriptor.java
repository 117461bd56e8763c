// Stand-in for the host SDK's admin GUI description of an adapter.
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import com.teltatec.sdk.GuiConfigDescriptor;

public class AdapterConfigurationGuiDescriptor extends GuiConfigDescriptor {

    private final List<PreRenderCallback> preRenderCallbacks = new ArrayList<>();

    public AdapterConfigurationGuiDescriptor() {
    }

    public AdapterConfigurationGuiDescriptor(String description) {
        setDescription(description);
    }

    public void addPreRenderCallback(PreRenderCallback callback) {
        preRenderCallbacks.add(callback);
    }
}

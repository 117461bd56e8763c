// Stand-in for the host SDK's description of a plug-in: type, instance, admin GUI, attribute contract, metadata.
package com.teltatec.sdk;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.sourceid.saml20.adapter.conf.Configuration;

public class PluginDescriptor {

    private final String type;
    private final Object plugin;
    private final GuiConfigDescriptor guiConfigDescriptor;
    private Set<String> attributeContractSet = new LinkedHashSet<>();
    private boolean supportsExtendedContract;
    private Map<String, Object> metadata = Collections.emptyMap();

    public PluginDescriptor(String type, Object plugin, GuiConfigDescriptor guiConfigDescriptor) {
        this.type = type;
        this.plugin = plugin;
        this.guiConfigDescriptor = guiConfigDescriptor;
    }

    public GuiConfigDescriptor getGuiConfigDescriptor() {
        return guiConfigDescriptor;
    }

    /** By default the GUI is the same for a new and a saved configuration. */
    public GuiConfigDescriptorBuilder getGuiConfigDescriptorBuilder() {
        return new GuiConfigDescriptorBuilder() {
            @Override
            public GuiConfigDescriptor buildNewGuiDescriptor() {
                return guiConfigDescriptor;
            }

            @Override
            public GuiConfigDescriptor buildConfiguredGuiDescriptor(Configuration configuration) {
                return guiConfigDescriptor;
            }
        };
    }

    public void setAttributeContractSet(Set<String> attributeContractSet) {
        this.attributeContractSet = attributeContractSet;
    }

    public void setSupportsExtendedContract(boolean supportsExtendedContract) {
        this.supportsExtendedContract = supportsExtendedContract;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}

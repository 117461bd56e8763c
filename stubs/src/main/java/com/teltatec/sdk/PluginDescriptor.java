// Stand-in for the host SDK's description of a plug-in: type, instance, admin GUI, attribute contract, metadata.
package com.teltatec.sdk;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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

    /** The GUI given to the constructor. */
    public GuiConfigDescriptorBuilder getGuiConfigDescriptorBuilder() {
        return new GuiConfigDescriptorBuilder() {
            @Override
            public GuiConfigDescriptor buildNewGuiDescriptor() {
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

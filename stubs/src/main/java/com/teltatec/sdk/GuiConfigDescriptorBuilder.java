// Stand-in for the host SDK's factory the host asks for a plug-in's admin GUI.
package com.teltatec.sdk;

public interface GuiConfigDescriptorBuilder {

    GuiConfigDescriptor buildNewGuiDescriptor();
}

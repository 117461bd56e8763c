// Stand-in for the host SDK's factory the host asks for a plug-in's admin GUI (new or from a saved configuration).
package com.teltatec.sdk;

import org.sourceid.saml20.adapter.conf.Configuration;

public interface GuiConfigDescriptorBuilder {

    GuiConfigDescriptor buildNewGuiDescriptor();

    GuiConfigDescriptor buildConfiguredGuiDescriptor(Configuration configuration);
}

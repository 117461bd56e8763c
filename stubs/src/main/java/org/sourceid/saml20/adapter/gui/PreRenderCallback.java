// Stand-in for the host SDK's hook that lets a plug-in adjust its admin GUI before it is shown.
package org.sourceid.saml20.adapter.gui;

import org.sourceid.saml20.adapter.conf.Configuration;

public interface PreRenderCallback {
    /** configuration is the saved configuration being edited, or null for a new instance. */
    void callback(AdapterConfigurationGuiDescriptor guiDescriptor, Configuration configuration);
}

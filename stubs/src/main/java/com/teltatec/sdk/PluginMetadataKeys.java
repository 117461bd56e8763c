// Stand-in for the host SDK's plug-in metadata keys (only FIPS_STATUS; the code reads it by reflection
// wherever PluginFipsStatus exists).
package com.teltatec.sdk;

public final class PluginMetadataKeys {

    public static final String FIPS_STATUS = "FIPS_STATUS";

    private PluginMetadataKeys() {
    }
}

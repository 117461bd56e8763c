// Stand-in for the host SDK's FIPS compliance status a plug-in reports in its metadata.
package com.teltatec.sdk;

public enum PluginFipsStatus {
    COMPLIANT
}

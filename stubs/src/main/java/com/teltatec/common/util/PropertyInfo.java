// Stand-in for the host's server properties: this host has no HSM.
package com.teltatec.common.util;

public final class PropertyInfo {

    public enum HSM_MODE { OFF }

    private PropertyInfo() {
    }

    public static HSM_MODE getHSMMode() {
        return HSM_MODE.OFF;
    }

    public static boolean isHSMHybrid() {
        return false;
    }
}

/*
 * Reads the application name from the adapter's input parameter map; returns null when absent, and
 * the stored value must be a String.
 */
package com.teltatec.adapters.iddataweb.util;

import java.util.Map;

public class InParametersUtil {
    private InParametersUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String getApplicationName(Map<String, Object> inputParameters) {
        return (String)inputParameters.get("com.teltatec.adapter.input.parameter.application.name");
    }
}

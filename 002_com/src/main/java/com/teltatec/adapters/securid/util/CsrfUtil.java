package com.teltatec.adapters.securid.util;

import org.sourceid.common.IDGenerator;

/**
 * Utility to generate CSRF tokens
 * 
 */
public class CsrfUtil {

    /**
     * Length in characters of each generated token.
     */
    private static final int TOKEN_SIZE = 20;

    /**
     * Generates a CSRF token composed of alphanumeric characters
     */
    public static String getToken() {
        return IDGenerator.rndAlphaNumeric(TOKEN_SIZE);
    }

}

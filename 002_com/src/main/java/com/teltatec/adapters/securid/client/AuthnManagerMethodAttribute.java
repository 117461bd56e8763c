package com.teltatec.adapters.securid.client;

/**
 * The method attribute names the RSA Authentication Manager sends with a PIN challenge.
 */
public enum AuthnManagerMethodAttribute {
    PIN_REQUIREMENT,
    PIN_ALPHABETIC_CHAR_COUNT,
    PIN_NUMERIC_CHAR_COUNT,
    SYSTEM_GENERATED_PIN
}

package com.teltatec.adapters.securid.client;

/**
 * The values of the PIN_REQUIREMENT method attribute: which characters a new PIN may contain.
 */
public enum AuthnManagerPinRequirement {
    REQUIRE_ALPHANUM,
    REQUIRE_ALPHABETIC_ONLY,
    REQUIRE_NUMERIC_ONLY
}

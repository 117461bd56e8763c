package com.teltatec.adapters.securid.client;

/**
 * The authentication method IDs the RSA Authentication Manager uses for SecurID. The name is the methodId on the wire.
 */
public enum AuthnManagerAuthnMethod {
    SECURID,
    SECURID_NEXT_TOKENCODE,
    SECURID_NEWPIN,
    SECURID_SYSTEM_GENERATED_PIN
}

// Stand-in for the host's certificate stores (trusted CAs).
package com.teltatec.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public interface CertificateService {

    KeyStore getTrustKeystore() throws GeneralSecurityException, IOException;

    KeyStore getTrustHSMKeystore() throws GeneralSecurityException, IOException;

    KeyStore getCacertsKeystore() throws GeneralSecurityException, IOException;
}

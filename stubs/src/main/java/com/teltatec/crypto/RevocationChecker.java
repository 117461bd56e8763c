// Stand-in for the host's certificate revocation check.
package com.teltatec.crypto;

import java.security.cert.X509Certificate;

public interface RevocationChecker {
    void check(X509Certificate[] chain) throws RevokedCertException;
}

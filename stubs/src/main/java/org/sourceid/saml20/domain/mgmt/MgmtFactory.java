// Stand-in for the host's management services.
package org.sourceid.saml20.domain.mgmt;

public final class MgmtFactory {

    private static final PkCertManager SSL_AUTH_PK_CERT_MANAGER = new PkCertManager();

    private MgmtFactory() {
    }

    /** The client certificates for TLS client authentication. */
    public static PkCertManager getSslAuthPkCertManager() {
        return SSL_AUTH_PK_CERT_MANAGER;
    }
}

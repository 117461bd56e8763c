// Stand-in for the host's configured Kerberos realm: its name, KDC address and service account.
package org.sourceid.saml20.domain;

public class KerberosRealm {

    private final String kerberosRealmName;
    private final String kdcAddress;
    private final String serviceAccount;
    private final String servicePassword;

    public KerberosRealm(String kerberosRealmName) {
        this(kerberosRealmName, null, null, null);
    }

    public KerberosRealm(String kerberosRealmName, String kdcAddress, String serviceAccount, String servicePassword) {
        this.kerberosRealmName = kerberosRealmName;
        this.kdcAddress = kdcAddress;
        this.serviceAccount = serviceAccount;
        this.servicePassword = servicePassword;
    }

    public String getKerberosRealmName() {
        return kerberosRealmName;
    }

    /** host:port of the realm's KDC. */
    public String getKdcAddress() {
        return kdcAddress;
    }

    /** The service principal the server logs in as (e.g. HTTP/localhost), without the realm. */
    public String getServiceAccount() {
        return serviceAccount;
    }

    public String getServicePassword() {
        return servicePassword;
    }
}

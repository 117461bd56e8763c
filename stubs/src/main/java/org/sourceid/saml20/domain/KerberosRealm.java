// Stand-in for the host's configured Kerberos realm.
package org.sourceid.saml20.domain;

public class KerberosRealm {

    private final String kerberosRealmName;

    public KerberosRealm(String kerberosRealmName) {
        this.kerberosRealmName = kerberosRealmName;
    }

    public String getKerberosRealmName() {
        return kerberosRealmName;
    }
}

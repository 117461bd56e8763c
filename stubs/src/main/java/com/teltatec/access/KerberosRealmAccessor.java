// Stand-in for the host's access to configured Kerberos realms: the realm named by the system property
// "KerberosRealmAccessor.<realm id>", else the realm id itself names the realm.
package com.teltatec.access;

import org.sourceid.saml20.domain.KerberosRealm;

public class KerberosRealmAccessor {

    public KerberosRealm getKerberosRealm(String realmId) {
        if (realmId == null) {
            return null;
        }
        return new KerberosRealm(System.getProperty("KerberosRealmAccessor." + realmId, realmId));
    }
}

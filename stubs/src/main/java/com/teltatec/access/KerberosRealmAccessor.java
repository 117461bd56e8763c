// Stand-in for the host's access to configured Kerberos realms. The realms are read from the file named by the
// system property kerberos.realms.file (default stubs/conf/kerberos-realms.properties): "<realm id>.name",
// "<realm id>.kdc" (host:port), "<realm id>.account" and "<realm id>.password" (the service account). A realm id not
// in the file: the realm named by the system property "KerberosRealmAccessor.<realm id>", else the id itself.
package com.teltatec.access;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.sourceid.saml20.domain.KerberosRealm;

public class KerberosRealmAccessor {

    public KerberosRealm getKerberosRealm(String realmId) {
        if (realmId == null) {
            return null;
        }
        Properties realms = new Properties();
        Path file = Paths.get(System.getProperty("kerberos.realms.file", "stubs/conf/kerberos-realms.properties"));
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                realms.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        if (realms.getProperty(realmId + ".kdc") != null) {
            return new KerberosRealm(realms.getProperty(realmId + ".name", realmId), realms.getProperty(realmId + ".kdc"),
                    realms.getProperty(realmId + ".account"), realms.getProperty(realmId + ".password"));
        }
        return new KerberosRealm(System.getProperty("KerberosRealmAccessor." + realmId, realmId));
    }
}

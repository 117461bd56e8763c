// Stand-in for the host's store of key pairs with certificates: the key store named by the system properties
// javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword.
package org.sourceid.saml20.domain.mgmt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import com.teltatec.crypto.PkCert;

public class PkCertManager {

    public PkCert getPkCert(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        String file = System.getProperty("javax.net.ssl.keyStore");
        if (file == null) {
            throw new KeyStoreException("No key store: set javax.net.ssl.keyStore");
        }
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            keyStore.load(in, password);
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException("Cannot read key store " + file, e);
        }
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
        Certificate[] chain = keyStore.getCertificateChain(alias);
        if (key == null || chain == null) {
            throw new KeyStoreException("No key pair with alias " + alias);
        }
        return new PkCert(key, Arrays.copyOf(chain, chain.length, X509Certificate[].class));
    }
}

// Stand-in for the host's service locator; holds the trust-store CertificateService and a RevocationChecker
// (revoked serial numbers, hex, comma separated, from the system property RevocationChecker.revokedSerials).
package org.sourceid.config;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.teltatec.crypto.CertificateService;
import com.teltatec.crypto.RevocationChecker;
import com.teltatec.crypto.RevokedCertException;

public final class GlobalRegistry {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(CertificateService.class, new CertificateService() {
            @Override
            public KeyStore getTrustKeystore() throws GeneralSecurityException, IOException {
                String trustStore = System.getProperty("javax.net.ssl.trustStore");
                return trustStore == null ? getCacertsKeystore()
                        : load(Paths.get(trustStore), System.getProperty("javax.net.ssl.trustStorePassword"));
            }

            @Override
            public KeyStore getTrustHSMKeystore() throws GeneralSecurityException, IOException {
                return getTrustKeystore();
            }

            @Override
            public KeyStore getCacertsKeystore() throws GeneralSecurityException, IOException {
                return load(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"), null);
            }
        });
        SERVICES.put(RevocationChecker.class, (RevocationChecker) chain -> {
            String revoked = System.getProperty("RevocationChecker.revokedSerials", "");
            for (X509Certificate certificate : chain) {
                for (String serial : revoked.split(",")) {
                    if (!serial.trim().isEmpty() && new BigInteger(serial.trim(), 16).equals(certificate.getSerialNumber())) {
                        throw new RevokedCertException("Certificate revoked: " + certificate.getSubjectX500Principal());
                    }
                }
            }
        });
    }

    private GlobalRegistry() {
    }

    public static Object getService(Class<?> type) {
        return SERVICES.get(type);
    }

    private static KeyStore load(Path file, String password) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, password == null ? null : password.toCharArray());
        }
        return keyStore;
    }
}

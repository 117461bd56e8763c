/*
 * Decides whether a certificate chain and auth type are trusted, or throws CertificateException.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface TrustStrategy {
    boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;
}

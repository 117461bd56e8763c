/*
 * Callback contract deciding from an X.509 certificate chain and an authentication type whether
 * that chain is trusted.
 */
package com.teltatec.adapters.iovation.shade.org.apache.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface TrustStrategy {

    boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;

}

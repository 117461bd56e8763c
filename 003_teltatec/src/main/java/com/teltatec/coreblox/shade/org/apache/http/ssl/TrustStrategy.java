/*
 * Decides whether a peer certificate chain is trusted for the given authentication type, or throws
 * CertificateException.
 */
package com.teltatec.coreblox.shade.org.apache.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public abstract interface TrustStrategy
{
  public abstract boolean isTrusted(X509Certificate[] chain, String authType)
    throws CertificateException;
}

/*
 * Checks an endpoint's SSLEngine, returning TlsDetails or throwing SSLException if the session is
 * rejected.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.reactor.ssl;

import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.net.NamedEndpoint;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

public interface SSLSessionVerifier {
    TlsDetails verify(NamedEndpoint endpoint, SSLEngine sslEngine) throws SSLException;
}

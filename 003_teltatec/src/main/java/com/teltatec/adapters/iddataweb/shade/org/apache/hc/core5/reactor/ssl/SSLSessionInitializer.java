/*
 * Callback given a named endpoint and its SSLEngine so it can set up that engine.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.reactor.ssl;

import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.net.NamedEndpoint;

import javax.net.ssl.SSLEngine;

public interface SSLSessionInitializer {
    void initialize(NamedEndpoint endpoint, SSLEngine sslEngine);
}

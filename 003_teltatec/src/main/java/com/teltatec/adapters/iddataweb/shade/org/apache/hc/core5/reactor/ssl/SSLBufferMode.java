/*
 * Lists the two TLS buffer modes: static and dynamic.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.reactor.ssl;

public enum SSLBufferMode {
    STATIC,
    DYNAMIC
}

/*
 * Chooses one private key alias from candidate aliases and their details, given SSL parameters.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.ssl;

import java.util.Map;

import javax.net.ssl.SSLParameters;

public interface PrivateKeyStrategy {
    String chooseAlias(Map<String, PrivateKeyDetails> aliases, SSLParameters sslParameters);
}

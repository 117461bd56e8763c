// Stand-in for the host's key pair with its certificate chain.
package com.teltatec.crypto;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class PkCert {

    private final PrivateKey privateKey;
    private final X509Certificate[] chain;

    public PkCert(PrivateKey privateKey, X509Certificate[] chain) {
        this.privateKey = privateKey;
        this.chain = chain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate[] getChain() {
        return chain;
    }
}

package com.teltatec.integrations.coreblox.http.wrapper;

public interface HttpServiceFactory {

    /**
     * Creates an HttpService for the given protocol, client certificate and TLS settings.
     */
    HttpService make(String protocol, String clientCertAlias, boolean disableCertChainValidation, boolean enableHostNameValidation);

}

package com.teltatec.integrations.coreblox.http.wrapper;

public interface HttpServiceFactory {

    /**
     * Creates an HttpService for the given host, proxy and TLS settings.
     */
    HttpService make(String host, String httpProxy, boolean verifyTLS, boolean tlsDebugOutput);

}

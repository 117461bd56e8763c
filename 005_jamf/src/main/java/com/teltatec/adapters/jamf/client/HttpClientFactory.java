/*
 * Builds an Apache HttpClient 5 client wrapped in ApacheHttpClient, with both connect and response
 * timeouts taken from requestTimeout in milliseconds, TLS limited to versions 1.2 and 1.3, and one
 * of three proxy modes. The fluent setters must run before make(), because make() reads the fields
 * at call time and rejects a blank proxySettings. Each call to make() builds a new connection
 * manager and client.
 */
package com.teltatec.adapters.jamf.client;

import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpClient;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpClientFactory;
import com.teltatec.adapters.jamf.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.config.RequestConfig;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.impl.classic.HttpClients;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.io.HttpClientConnectionManager;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import com.teltatec.adapters.jamf.shade.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.HttpHost;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.ssl.TLS;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.ssl.SSLContexts;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.util.Timeout;

/**
 * A custom http client factory for setting an alternate request timeout value and proxy settings
 */
public class HttpClientFactory extends ApacheHttpClientFactory {

    /**
     * Applied as milliseconds to both the connect timeout and the response timeout, and stays 0 if
     * the setter is never called.
     */
    private int requestTimeout;
    /**
     * Chooses the proxy mode in make(). "No Proxy" and "System Defaults" are matched exactly, and
     * any other non-blank value means an explicit proxy at proxyHost and proxyPort.
     */
    private String proxySettings;
    private String proxyHost;
    /**
     * Read only in the explicit-proxy branch, together with proxyHost.
     */
    private int proxyPort;

    public HttpClientFactory setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
        return this;
    }

    public HttpClientFactory setProxySettings(String proxySettings) {
        this.proxySettings = proxySettings;
        return this;
    }

    public HttpClientFactory setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public HttpClientFactory setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    @Override
    public ApacheHttpClient make() {
        // A null, empty or whitespace-only value stops the build before any client parts are
        // created, so setProxySettings is a required call.
        if (StringUtils.isBlank(proxySettings)) {
            throw new IllegalArgumentException();
        }

        // Create request configuration.
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(Timeout.ofMilliseconds(requestTimeout))
            .setResponseTimeout(Timeout.ofMilliseconds(requestTimeout))
            .build();

        // Create and configure the SSL socket factory
        SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactoryBuilder.create()
            .setSslContext(SSLContexts.createDefault())
            .setTlsVersions(TLS.V_1_2, TLS.V_1_3)
            .build();

        // Set the connection manager with the SSL socket factory
        HttpClientConnectionManager cm = PoolingHttpClientConnectionManagerBuilder.create()
            .setSSLSocketFactory(sslsf)
            .build();

        // Set the proxy if needed
        if ("No Proxy".equals(proxySettings)) {
            // Direct connections, with proxyHost and proxyPort ignored.
            return new ApacheHttpClient(HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setUserAgent("PingFederate")
                .setConnectionManager(cm)
                .build());
        } else if ("System Defaults".equals(proxySettings)) {
            // useSystemProperties lets the builder pick up proxy and related settings from JVM
            // system properties.
            return new ApacheHttpClient(HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setUserAgent("PingFederate")
                .useSystemProperties()
                .setConnectionManager(cm)
                .build());
        } else {
            // Reached by every other value, including one that differs from the two labels only in
            // case or spacing.
            return new ApacheHttpClient(HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setUserAgent("PingFederate")
                .setProxy(new HttpHost(proxyHost, proxyPort))
                .setConnectionManager(cm)
                .build());
        }
    }
}

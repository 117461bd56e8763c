/*
 * Collects timeouts, a proxy mode, proxy host and port, and a hostname-check flag through chained
 * setters, then build() turns them into an Apache HttpClient. Each setter returns this, so calls
 * can be chained in any order, but build() throws IllegalArgumentException unless setProxySettings
 * was given a non-blank value. The proxy mode string chooses between no proxy, JVM system
 * properties, or the explicit host and port.
 */
package com.teltatec.adapters.iovation.util;

import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iovation.shade.org.apache.http.HttpHost;
import com.teltatec.adapters.iovation.shade.org.apache.http.client.config.RequestConfig;
import com.teltatec.adapters.iovation.shade.org.apache.http.conn.ssl.NoopHostnameVerifier;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.HttpClients;

public class HttpClientBuilder {

    private int readTimeout;

    private int connectionTimeout;

    private String proxySettings;

    private String proxyHost;

    private int proxyPort;

    private boolean verifyHttpsHostname;

    public HttpClientBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpClientBuilder setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public HttpClientBuilder setProxySettings(String proxySettings) {
        this.proxySettings = proxySettings;
        return this;
    }

    public HttpClientBuilder setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public HttpClientBuilder setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public HttpClientBuilder setVerifyHttpsHostname(boolean verifyHttpsHostname) {
        this.verifyHttpsHostname = verifyHttpsHostname;
        return this;
    }

    public CloseableHttpClient build() {

        if (StringUtils.isBlank(proxySettings)) {
            throw new IllegalArgumentException();
        }

        // Both values go into RequestConfig in milliseconds; a timeout that was never set stays 0,
        // which HttpClient treats as no timeout.
        RequestConfig requestConfig = RequestConfig
                .custom()
                .setSocketTimeout(readTimeout)
                .setConnectTimeout(connectionTimeout)
                .build();

        com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.HttpClientBuilder httpClientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig);

        // The boolean field defaults to false, so hostname checking is turned off unless
        // setVerifyHttpsHostname(true) was called; NoopHostnameVerifier accepts any host name on
        // the server certificate.
        if (!verifyHttpsHostname) {
            httpClientBuilder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }

        CloseableHttpClient closeableHttpClient;

        // Matching is exact and case-sensitive; any other non-blank value, such as "Custom", falls
        // through to the explicit proxy branch.
        if ("No Proxy".equals(this.proxySettings)) {
            closeableHttpClient = httpClientBuilder.build();
        } else if ("System Defaults".equals(this.proxySettings)) {
            // useSystemProperties makes the client read standard JVM settings such as
            // http.proxyHost and https.proxyPort.
            closeableHttpClient = httpClientBuilder.useSystemProperties().build();
        } else {
            closeableHttpClient = httpClientBuilder.setProxy(new HttpHost(this.proxyHost, this.proxyPort)).build();
        }

        return closeableHttpClient;
    }
}

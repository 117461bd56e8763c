/*
 * Collects HTTP client settings through chained setters and turns them into a CloseableHttpClient
 * in build(). The setters only store values and build() reads them all at once, so setters may be
 * called in any order but must come before build(). build() applies the two timeouts as a default
 * request config. When hostname checking is off, it swaps in a pooling connection manager, and it
 * then picks one of three proxy modes from the proxySettings text. Each build() call creates a new
 * client, and the builder keeps no reference to it.
 */
package com.teltatec.adapters.iddataweb.util;

import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.config.RequestConfig;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.HttpClients;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.HttpHost;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.config.Registry;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.config.RegistryBuilder;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.util.Timeout;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class HttpClientBuilder {
    private static final AdptLogger LOG = new AdptLogger(HttpClientBuilder.class.getName(), LoggerConfiguration.getInstance());
    /**
     * Milliseconds, used as the response timeout of every request; left unset it is 0.
     */
    private int readTimeout;
    /**
     * Milliseconds allowed to establish a connection; left unset it is 0.
     */
    private int connectionTimeout;
    /**
     * Selects the proxy mode in build(): "No Proxy", "System Defaults", or any other non-blank
     * text to use proxyHost and proxyPort. A blank value makes build() fail.
     */
    private String proxySettings;
    /**
     * Read only when proxySettings matches neither fixed mode.
     */
    private String proxyHost;
    private int proxyPort;
    /**
     * Defaults to false, so hostname checking is turned off unless this is set to true.
     */
    private boolean verifyHttpsHostname;

    public HttpClientBuilder() {
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained before build().
     */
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

    /**
     * Throws IllegalArgumentException, with no message, when proxySettings is null, empty or
     * whitespace; no other field is validated here.
     */
    public CloseableHttpClient build() {
        if (StringUtils.isBlank(this.proxySettings)) {
            throw new IllegalArgumentException();
        } else {
            // Both values are taken as milliseconds, so 5000 and 30000 give a 5 second connect
            // limit and a 30 second response limit.
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(Timeout.ofMilliseconds(this.connectionTimeout)).setResponseTimeout(Timeout.ofMilliseconds(this.readTimeout)).build();
            // Every request from the built client carries this fixed User-Agent value.
            com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.HttpClientBuilder httpClientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig).setUserAgent("PingFederate");

            try {
                // A custom connection manager is installed only when hostname checking is off;
                // otherwise the builder keeps its own default manager and hostname verification.
                if (!this.verifyHttpsHostname) {
                    // Uses the JVM default SSLContext, so certificate trust still follows the
                    // default trust store, and only the hostname match is skipped.
                    SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(SSLContext.getDefault(), NoopHostnameVerifier.INSTANCE);
                    // Socket factories are looked up by URL scheme
                    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslConnectionSocketFactory).build();
                    PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
                    httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);
                }
            } catch (NoSuchAlgorithmException ignored) {
                // If the default SSLContext cannot be obtained, no custom manager is set and the
                // client keeps checking hostnames.
                LOG.debug("Https Hostname still being verified due to NoSuchAlgorithmException caught");
            }

            CloseableHttpClient closeableHttpClient;
            // The comparison is exact and case-sensitive, so "no proxy" falls through to the last
            // branch and is treated as an explicit proxy.
            if ("No Proxy".equals(this.proxySettings)) {
                closeableHttpClient = httpClientBuilder.build();
            } else if ("System Defaults".equals(this.proxySettings)) {
                // Lets the client read standard JVM system properties, which include the proxy
                // settings.
                closeableHttpClient = httpClientBuilder.useSystemProperties().build();
            } else {
                // Any other value routes every request through proxyHost:proxyPort.
                closeableHttpClient = httpClientBuilder.setProxy(new HttpHost(this.proxyHost, this.proxyPort)).build();
            }

            return closeableHttpClient;
        }
    }
}

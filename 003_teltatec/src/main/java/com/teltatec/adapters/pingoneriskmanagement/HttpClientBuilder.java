package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.config.RequestConfig;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.HttpClients;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.HttpHost;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.util.Timeout;

/**
 * Builds an instance of {@link CloseableHttpClient}.
 */
public class HttpClientBuilder {
  private int requestTimeout;
  private String proxySettings;
  private String proxyHost;
  private int proxyPort;

  /**
   * Sets the request timeout.
   *
   * @param requestTimeout the request timeout value
   * @return the builder
   */
  public HttpClientBuilder setRequestTimeout(final int requestTimeout) {
    this.requestTimeout = requestTimeout;

    return this;
  }

  /**
   * Sets the proxy setting, which can be "No Proxy", "System Defaults", or a custom proxy setting.
   *
   * @param proxySettings the proxy setting
   * @return the builder
   */
  public HttpClientBuilder setProxySettings(final String proxySettings) {
    this.proxySettings = proxySettings;

    return this;
  }

  /**
   * Sets the proxy host, which is used if the proxy setting is neither "No Proxy" nor "System Defaults".
   *
   * @param proxyHost the proxy host
   * @return the builder
   */
  public HttpClientBuilder setProxyHost(final String proxyHost) {
    this.proxyHost = proxyHost;

    return this;
  }

  /**
   * Sets the proxy port, which is used if the proxy setting is neither "No Proxy" nor "System Defaults".
   *
   * @param proxyPort the proxy port
   * @return the builder
   */
  public HttpClientBuilder setProxyPort(final int proxyPort) {
    this.proxyPort = proxyPort;

    return this;
  }

  /**
   * Builds the {@link CloseableHttpClient} instance.
   *
   * @return the {@link CloseableHttpClient} instance
   * @throws IllegalArgumentException if the proxy configuration settings are not provided
   */
  public CloseableHttpClient build() {
    // The proxy setting is the only required value. Null, empty or whitespace fails with a
    // message-less IllegalArgumentException, while host and port are never checked.
    if (StringUtils.isBlank(proxySettings)) {
      throw new IllegalArgumentException();
    }

    // The one requestTimeout, in milliseconds, limits connecting and awaiting the response
    // separately. With 5000, each phase gets 5 s, so a whole call can take longer than the value.
    final RequestConfig requestConfig = RequestConfig
        .custom()
        .setResponseTimeout(Timeout.ofMilliseconds(requestTimeout))
        .setConnectTimeout(Timeout.ofMilliseconds(requestTimeout))
        .build();

    final com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.HttpClientBuilder builder = HttpClients
        .custom()
        .disableRedirectHandling()
        .setUserAgent("PingFederate")
        .setDefaultRequestConfig(requestConfig);

    final CloseableHttpClient closeableHttpClient;
    if ("No Proxy".equals(proxySettings)) {
      closeableHttpClient = builder.build();
    } else if ("System Defaults".equals(proxySettings)) {
      // Reads the standard JVM networking properties, such as http.proxyHost, instead of the host
      // and port set here.
      closeableHttpClient = builder.useSystemProperties().build();
    } else {
      // Any other value, including an unrecognized label, is treated as a custom proxy built from
      // proxyHost and proxyPort.
      closeableHttpClient = builder
          .setProxy(new HttpHost(proxyHost, proxyPort))
          .build();
    }

    return closeableHttpClient;
  }
}

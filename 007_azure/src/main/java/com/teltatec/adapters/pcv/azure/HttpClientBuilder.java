/*
 * Collects a timeout and proxy settings through chained setters, then build() creates an Apache
 * HTTP client. The same timeout governs both connecting and waiting for data. The proxy mode is
 * matched exactly and case-sensitively against the two constants, and any other non-blank value
 * sends requests through proxyHost:proxyPort.
 */
package com.teltatec.adapters.pcv.azure;

import com.teltatec.adapters.pcv.azure.shade.org.apache.http.HttpHost;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.config.RequestConfig;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.impl.client.HttpClients;

/**
 * Builds the HTTP client for the directory calls: one timeout (milliseconds, 0 = none) for connecting and
 * reading, and the proxy mode "No Proxy", "System Defaults" or any other value for the custom host and port.
 */
public class HttpClientBuilder {

	private int requestTimeout;
	private String proxySettings;
	private String proxyHost;
	private int proxyPort;

	public HttpClientBuilder setRequestTimeout(final int requestTimeout) {
		this.requestTimeout = requestTimeout;
		return this;
	}

	public HttpClientBuilder setProxySettings(final String proxySettings) {
		this.proxySettings = proxySettings;
		return this;
	}

	public HttpClientBuilder setProxyHost(final String proxyHost) {
		this.proxyHost = proxyHost;
		return this;
	}

	public HttpClientBuilder setProxyPort(final int proxyPort) {
		this.proxyPort = proxyPort;
		return this;
	}

	public CloseableHttpClient build() {
		// A null or blank mode is rejected before any client is created.
		if (proxySettings == null || proxySettings.trim().isEmpty()) {
			throw new IllegalArgumentException();
		}

		// In Apache's RequestConfig, 0 means no timeout and a negative value leaves the library
		// default.
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(requestTimeout)
				.setConnectTimeout(requestTimeout)
				.build();

		com.teltatec.adapters.pcv.azure.shade.org.apache.http.impl.client.HttpClientBuilder builder = HttpClients.custom()
				.setDefaultRequestConfig(requestConfig);

		if (AzurePasswordCredentialValidatorConstants.PROXY_SETTINGS_NO_PROXY.equals(proxySettings)) {
			return builder.build();
		} else if (AzurePasswordCredentialValidatorConstants.PROXY_SETTINGS_SYSTEM_DEFAULTS.equals(proxySettings)) {
			// useSystemProperties makes the client take its proxy from JVM properties such as
			// http.proxyHost.
			return builder.useSystemProperties().build();
		}
		// Reached by any other mode, such as "Custom". The host and port are used exactly as set,
		// so the caller must have set them.
		return builder.setProxy(new HttpHost(proxyHost, proxyPort)).build();
	}

}

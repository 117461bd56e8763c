/*
 * Runs a one-off connection test against the fraud-check API when the admin action is triggered,
 * and returns a readable result string. It reads every connection setting from the adapter
 * Configuration and builds a CloseableHttpClient with the timeout, proxy and hostname-verification
 * options. It wraps that client in a DefaultIovationApiClient, which sends one test check. The
 * HTTP status of that call becomes a success or failure message, and the client is closed on every
 * path that reaches the try block.
 */
package com.teltatec.adapters.iovation.action;

import com.teltatec.adapters.iovation.api.DefaultIovationApiClient;
import com.teltatec.adapters.iovation.api.IovationApiClient;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration;
import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iovation.shade.org.apache.http.HttpStatus;
import com.teltatec.adapters.iovation.shade.org.apache.http.StatusLine;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.iovation.util.HttpClientBuilder;
import com.teltatec.adapters.iovation.util.ObjectMapperUtil;
import com.teltatec.adapters.iovation.util.UrlUtil;

import java.io.IOException;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

/**
 * Test the iovation API connection from the PingFederate Admin UI.
 *
 */
public class TestIovationApiConnectionAction implements ActionDescriptor.Action {

  /**
   * These two constants open every message this action returns; each failure branch appends a
   * detail sentence to the second one.
   */
  private static final String CONNECTION_SUCCESSFUL = "Connection was successful.";
  private static final String CONNECTION_UNSUCCESSFUL = "Connection was unsuccessful.";

  @Override
  public String actionInvoked(Configuration configuration) {
    String iovationSubscriberId = IovationAdapterConfiguration.IovationSubscriberIdField.getIovationSubscriberId(configuration);
    String iovationSubscriberAccount = IovationAdapterConfiguration.IovationSubscriberAccountField.getIovationSubscriberAccount(configuration);
    String iovationSubscriberPasscode = IovationAdapterConfiguration.IovationSubscriberPasscodeField.getIovationSubscriberPasscode(configuration);
    String iovationIntegrationPoint = IovationAdapterConfiguration.IovationIntegrationPointField.getIovationIntegrationPoint(configuration);
    String iovationApiBaseUrl = IovationAdapterConfiguration.IovationApiBaseUrlField.getIovationApiBaseUrl(configuration);
    String fraudCheckApiEndpoint = IovationAdapterConfiguration.FraudCheckApiEndpointField.getFraudCheckApiEndpoint(configuration);
    int readTimeout = IovationAdapterConfiguration.ReadTimeoutField.getReadTimeout(configuration);
    int connectionTimeout = IovationAdapterConfiguration.ConnectionTimeoutField.getConnectionTimeout(configuration);
    String proxySettings = IovationAdapterConfiguration.ProxySettingsRadioGroupField.getProxySettings(configuration);
    String proxyHost = IovationAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
    int proxyPort = IovationAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
    boolean verifyHttpsHostname = IovationAdapterConfiguration.VerifyHttpsHostnameField.isVerifyHttpsHostnameField(configuration);

    HttpClientBuilder httpClientBuilder = new HttpClientBuilder();

    CloseableHttpClient closeableHttpClient = httpClientBuilder
      .setReadTimeout(readTimeout)
      .setConnectionTimeout(connectionTimeout)
      .setProxySettings(proxySettings)
      .setProxyHost(proxyHost)
      .setProxyPort(proxyPort)
      .setVerifyHttpsHostname(verifyHttpsHostname)
      .build();

    // DefaultIovationApiClient appends the endpoint path directly to this base URL, and the
    // default path starts with '/', so the base is passed through UrlUtil.trimTrailingSlash first.
    iovationApiBaseUrl = UrlUtil.trimTrailingSlash(iovationApiBaseUrl);

    // A blank endpoint setting falls back to the default path. DefaultIovationApiClient fills its
    // ${subscriberId} placeholder, so subscriber ID 123 gives /fraud/v1/subs/123/checks.
    if (StringUtils.isBlank(fraudCheckApiEndpoint)) {
      fraudCheckApiEndpoint = "/fraud/v1/subs/${subscriberId}/checks";
    }

    // build() throws IllegalArgumentException if the HTTP client or object mapper is null or any
    // of the six string values is blank. This call sits before the try block, so such a failure is
    // not mapped to a result message.
    IovationApiClient iovationApiClient = new DefaultIovationApiClient.Builder()
      .setCloseableHttpClient(closeableHttpClient)
      .setObjectMapper(ObjectMapperUtil.getObjectMapper())
      .setIovationSubscriberId(iovationSubscriberId)
      .setIovationSubscriberAccount(iovationSubscriberAccount)
      .setIovationSubscriberPasscode(iovationSubscriberPasscode)
      .setIovationIntegrationPoint(iovationIntegrationPoint)
      .setIovationApiBaseUrl(iovationApiBaseUrl)
      .setFraudCheckApiEndpoint(fraudCheckApiEndpoint)
      .build();

    String result;
    try {
      // Only the status line is inspected. The test sends a fixed dummy transaction, so the
      // response body carries nothing this action needs.
      StatusLine statusLine = iovationApiClient.testIovationConnection();
      int statusCode = statusLine.getStatusCode();
      switch (statusCode) {
        case HttpStatus.SC_OK:
          result = CONNECTION_SUCCESSFUL;
          break;
        // A 401 means the request reached the API but the Basic credentials built from subscriber
        // ID, account and passcode were rejected, so the message points at those three fields.
        case HttpStatus.SC_UNAUTHORIZED:
          result = CONNECTION_UNSUCCESSFUL + " The iovation API returned HTTP status "
            + statusCode
            + " "
            + statusLine.getReasonPhrase()
            + ". Please check the value of the '"
            + "Subscriber ID"
            + "', '"
            + "Subscriber Account"
            + "', and '"
            + "Subscriber Passcode"
            + "' fields.";
          break;
        // Any other status, such as 400 or 500, is reported with its code and reason phrase only,
        // for example "HTTP status 400 Bad Request.".
        default:
          result = CONNECTION_UNSUCCESSFUL + " The iovation API returned HTTP status "
            + statusCode
            + " "
            + statusLine.getReasonPhrase()
            + ".";
      }
    } catch (Exception e) {
      // Reached when the test call throws: an ApiException for an I/O failure while connecting, or
      // a CheckTxnRiskRequestException when the body cannot be serialized. No status exists here,
      // so the message lists every setting that affects reaching the API, including the proxy.
      result = CONNECTION_UNSUCCESSFUL
        + " Please check the values of the '"
        + "Subscriber ID"
        + "', '"
        + "Subscriber Account"
        + "', '"
        + "iovation API Base URL"
        + "' and '"
        + "Subscriber Passcode"
        + "' fields"
        + " as well as proxy configuration, if applicable.";
    } finally {
      // Closing in finally releases the client built for this single test, whether the call
      // succeeded, returned an error status or threw.
      try {
        closeableHttpClient.close();
      } catch (IOException e) {
        // The result is already decided; nothing further to report.
      }
    }

    return result;
  }
}

/*
 * Runs a live connection test against the ID DataWeb API from the adapter's configuration and
 * turns the outcome into a message for the administrator. It reads the connection, endpoint,
 * timeout and proxy settings from the configuration, builds one HTTP client, and hands that client
 * to both a token client and an API client. A token is fetched first and then sent with the test
 * call, and only an HTTP 200 reply counts as success. Failures are sorted by exception type and
 * API error code into access-denied, unknown or generic messages. The shared HTTP client is closed
 * whether the test passes or fails.
 */
package com.teltatec.adapters.iddataweb.action;

import com.teltatec.adapters.iddataweb.api.client.IdwApiClient;
import com.teltatec.adapters.iddataweb.api.client.IdwApiClientImpl;
import com.teltatec.adapters.iddataweb.api.client.IdwTokenClient;
import com.teltatec.adapters.iddataweb.api.client.IdwTokenClientImpl;
import com.teltatec.adapters.iddataweb.api.error.IdwApiError;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ApiKeyField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ClientIDField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ClientSecretField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ConnectionTimeoutField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.IdwBaseUrlField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ProxyHostField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ProxyPortField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ProxySettingsRadioGroupField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.ReadTimeoutField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.TokenEndpointField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.TrustDeviceEndpointField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.VerifyEndpointField;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration.VerifyHttpsHostnameField;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.HttpStatus;
import com.teltatec.adapters.iddataweb.util.HttpClientBuilder;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;
import com.teltatec.adapters.iddataweb.util.TokenUtil;
import com.teltatec.adapters.iddataweb.util.UrlUtil;

import java.io.IOException;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

import static com.teltatec.adapters.iddataweb.adapter.support.Error.ERROR_RESPONSE_FROM_API;

/**
 * Returns a plain message string instead of throwing, so every failure path has to assign result
 * before the finally block runs.
 */
public class TestIdwConnectionAction implements ActionDescriptor.Action {

    private static final AdptLogger LOG = new AdptLogger(TestIdwConnectionAction.class.getName(), LoggerConfiguration.getInstance());
    private static final String CONNECTION_SUCCESSFUL = "Connection was successful.";
    private static final String CONNECTION_UNSUCCESSFUL = "Connection was unsuccessful.";
    private static final String AND = "', and '";
    private static final String CHECK_VALUES = "Please check the values of the '";
    /**
     * Resolves to "Connection was unsuccessful. Please check the values of the 'Client ID',
     * 'Client Secret', and 'ID DataWeb Base URL' fields as well as proxy configuration, if
     * applicable."
     */
    private static final String CONNECTION_UNSUCCESSFUL_UNKNOWN = CONNECTION_UNSUCCESSFUL + " " + CHECK_VALUES + "Client ID" + "', '" + "Client Secret" + AND
            + "ID DataWeb Base URL" + "' fields as well as proxy configuration, if applicable.";

    /**
     * Called when the Test Connection button is selected in the PingFederate administrative console.
     *
     * @param configuration PingFederate's representation of the pages in the PingFederate admin console
     * @return The result of the connection test
     */
    @Override
    public String actionInvoked(final Configuration configuration) {
        final String clientId = ClientIDField.getClientID(configuration);
        final String clientSecret = ClientSecretField.getClientSecret(configuration);
        final String apiKey = ApiKeyField.getApiKey(configuration);
        String idwBaseUrl = IdwBaseUrlField.getIdwBaseUrl(configuration);
        final String tokenEndpoint = TokenEndpointField.getTokenEndpoint(configuration);
        final String verifyEndpoint = VerifyEndpointField.getVerifyEndpoint(configuration);
        final String trustDeviceEndpoint = TrustDeviceEndpointField.getTrustDeviceEndpoint(configuration);
        final int readTimeout = ReadTimeoutField.getReadTimeout(configuration);
        final int connectionTimeout = ConnectionTimeoutField.getConnectionTimeout(configuration);
        final String proxySettings = ProxySettingsRadioGroupField.getProxySettings(configuration);
        final String proxyHost = ProxyHostField.getProxyHost(configuration);
        final int proxyPort = ProxyPortField.getProxyPort(configuration);
        final boolean verifyHttpsHostname = VerifyHttpsHostnameField.isVerifyHttpsHostnameField(configuration);
        // One HTTP client carries the timeout, proxy and hostname-verification settings for both
        // the token request and the test request, and it is closed in the finally block below.
        final CloseableHttpClient closeableHttpClient = new HttpClientBuilder()
                .setReadTimeout(readTimeout)
                .setConnectionTimeout(connectionTimeout)
                .setProxySettings(proxySettings)
                .setProxyHost(proxyHost)
                .setProxyPort(proxyPort)
                .setVerifyHttpsHostname(verifyHttpsHostname)
                .build();
        // Left unassigned here; each branch of the try/catch sets it, which the compiler checks
        // before the return.
        String result;
        // Normalised once before either builder gets it, so the token client and the API client
        // build their URLs from the same base.
        idwBaseUrl = UrlUtil.trimTrailingSlash(idwBaseUrl);
        final IdwTokenClient idwTokenClient = new IdwTokenClientImpl.Builder()
                .setCloseableHttpClient(closeableHttpClient)
                .setClientId(clientId)
                .setClientSecret(clientSecret)
                .setIdwBaseUrl(idwBaseUrl)
                .setTokenEndpoint(tokenEndpoint).build();
        final IdwApiClient idwApiClient = new IdwApiClientImpl.Builder()
                .setCloseableHttpClient(closeableHttpClient)
                .setObjectMapper(ObjectMapperUtil.getObjectMapper())
                .setApiKey(apiKey)
                .setIdwBaseUrl(idwBaseUrl)
                .setVerifyEndpoint(verifyEndpoint)
                .setTrustDeviceEndpoint(trustDeviceEndpoint).build();

        final String seeServerLogMsg = "See server log for more details.";

        try {
            // Any failure while getting the token goes to the same catch blocks as the test call
            // itself.
            final String token = TokenUtil.getToken(clientId, idwTokenClient);
            // The try-with-resources closes the raw response that the API client returns; the
            // shared HTTP client is closed separately in the finally block.
            try (CloseableHttpResponse closeableHttpResponse = idwApiClient.testIDDataWebConnection(token)) {
                final int statusCode = closeableHttpResponse.getCode();
                // Any status other than 200 fails, and the status and reason appear in the
                // message; for example 401 Unauthorized gives "... returned HTTP status 401
                // Unauthorized. Please check ...".
                if (statusCode != HttpStatus.SC_OK) {
                    result = CONNECTION_UNSUCCESSFUL + " " +
                            "The ID DataWeb API returned HTTP status " + statusCode + " " + closeableHttpResponse.getReasonPhrase() + ". " +
                            CHECK_VALUES + "Client ID" + "', '" + "Client Secret" + AND + "ID DataWeb Base URL" + "' " +
                            "fields as well as proxy configuration, if applicable.";
                } else {
                    result = CONNECTION_SUCCESSFUL;
                }
            }
        } catch (ApiException e) {
            final String errorCode = e.getApiErrorCode();
            final String errorDescription = e.getApiErrorDescription();
            // The API error is logged and classified only when both the code and the description
            // are present. If either is blank, the code falls through to the generic unknown
            // message.
            if (StringUtils.isNotBlank(errorCode) && StringUtils.isNotBlank(errorDescription)) {
                final String errorMessage = String.format(ERROR_RESPONSE_FROM_API.getExceptionMessage(), errorCode, errorDescription);
                LOG.debug(errorMessage);

                // These three API error codes are reported as a denial of access, which points the
                // administrator at the credential fields and the base URL rather than at the
                // proxy.
                if (IdwApiError.AUTHORIZATION_FAILURE.getValue().equals(errorCode) ||
                        IdwApiError.INVALID_SERVICE.getValue().equals(errorCode) ||
                        IdwApiError.INVALID_INPUTS.getValue().equals(errorCode)) {
                    result = CONNECTION_UNSUCCESSFUL + " " +
                            "The ID DataWeb API denied access. " +
                            CHECK_VALUES + "Client ID" + "', '" + "Client Secret" + AND + "ID DataWeb Base URL" + "' fields. " +
                            seeServerLogMsg;
                } else {
                    result = CONNECTION_UNSUCCESSFUL_UNKNOWN + " " + seeServerLogMsg;
                }
            } else {
                // No detail is logged on this path, so the server-log hint is not appended.
                result = CONNECTION_UNSUCCESSFUL_UNKNOWN;
            }
        } catch (final Exception e) {
            LOG.debug("Error occurred while testing connection:\n" + e);
            result = CONNECTION_UNSUCCESSFUL_UNKNOWN + " " + seeServerLogMsg;
        } finally {
            // A failure while closing is only logged, so it never replaces a result that has
            // already been set.
            try {
                closeableHttpClient.close();
            } catch (IOException e) {
                LOG.debug("Error occurred while closing HTTP client:\n" + e);
            }
        }
        return result;
    }
}

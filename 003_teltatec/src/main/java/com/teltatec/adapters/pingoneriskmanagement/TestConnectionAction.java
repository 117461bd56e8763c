/*
 * Backs the test-connection action: builds an HTTP client and a RiskService from the submitted
 * configuration, lists the environment's risk policy sets and turns the outcome into one message.
 * On success the message says whether the configured policy set id was found, or that none is
 * configured. On failure it gives the HTTP status when the API answered, and otherwise also points
 * at the proxy settings. A new HTTP client is created on each invocation and closed in the finally
 * block.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.ApiResponseException;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;

import java.io.IOException;
import java.util.Map;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

public class TestConnectionAction implements ActionDescriptor.Action {

    private static final IntegrationsLogger LOGGER = new IntegrationsLogger(
            TestConnectionAction.class);

    private static final String CONNECTION_SUCCESSFUL = "Connection was successful. ";
    private static final String USING_RISK_POLICY_SET_NAME =
            "Risk policy \"%s\" will be used for risk evaluation. ";
    private static final String USING_DEFAULT_RISK_POLICY_SET =
            "The default risk policy will be used for risk evaluation. ";
    private static final String CONNECTION_UNSUCCESSFUL = "Connection was unsuccessful. ";
    private static final String WARNING_RISK_POLICY_SET_ID_NOT_FOUND =
            "Warning: risk policy id \"%s\" does not exist in PingOne Risk Management environment "
                    + "\"%s\".";
    /**
     * Takes the numeric status and then the reason phrase, so 401 and Unauthorized fill the two
     * placeholders in that order.
     */
    private static final String STATUS_LINE_MESSAGE =
            "PingOne Risk Management returned HTTP status %s %s. ";
    /**
     * Has no closing punctuation because the catch block appends either a full stop or the proxy
     * sentence.
     */
    private static final String CHECK_CONFIGURATION_MESSAGE = "Please check the values of the "
            + "'Environment ID', 'PingFederate Connection Client ID', "
            + "'PingFederate Connection Client Secret', and 'Region' fields";
    private static final String CHECK_PROXY_CONFIGURATION_MESSAGE = " as well as proxy "
            + "configuration, if applicable.";

    @Override
    public String actionInvoked(Configuration configuration) {

        RiskService riskService;

        // Built before the try so the finally block can close it. An exception from these two
        // calls leaves the action before the catch is reached.
        CloseableHttpClient httpClient = buildHttpClient(configuration);
        riskService = configureRiskService(configuration, httpClient);

        String result;

        try {
            // Set first so the policy-set sentence can be appended to it. On failure the catch
            // block replaces it entirely.
            result = CONNECTION_SUCCESSFUL;

            Map<String, String> riskPolicySetNames = riskService.getRiskPolicyNames();

            String riskPolicySetId = PingOneRiskManagementAdapterConfiguration.RiskPolicySetIdField
                    .getRiskPolicySetId(configuration);
            // Looked up before the blank check but used only when an id is configured. Null means
            // the id is not among the environment's policy sets.
            String riskPolicySetName = riskPolicySetNames.get(riskPolicySetId);

            // Example: a configured id listed under the name Standard gives "Connection was
            // successful. Risk policy "Standard" will be used for risk evaluation. ". An unlisted
            // id gives the warning with the id and environment id instead, and the connection
            // still counts as successful.
            if (StringUtils.isNotBlank(riskPolicySetId)) {
                if (riskPolicySetName == null) {
                    String envId = PingOneRiskManagementAdapterConfiguration.EnvIdField
                            .getEnvId(configuration);
                    result += String.format(WARNING_RISK_POLICY_SET_ID_NOT_FOUND,
                            riskPolicySetId, envId);
                } else {
                    result += String.format(USING_RISK_POLICY_SET_NAME, riskPolicySetName);
                }
            } else {
                result += USING_DEFAULT_RISK_POLICY_SET;
            }

        } catch (TokenServiceException | RiskServiceException e) {
            LOGGER.log(LogEvent.TEST_CONNECTION_ACTION_FAILURE, e);
            result = CONNECTION_UNSUCCESSFUL;

            // RiskService passes the ApiResponseException in as the cause, so the status is found
            // one level down. Other causes, such as a wrapped IOException, add no status line.
            if (e.getCause() instanceof ApiResponseException) {
                ApiResponseException apiResponseException = (ApiResponseException) e.getCause();
                int statusCode = apiResponseException.getStatusCode();
                String reasonPhrase = apiResponseException.getReasonPhrase();
                result += String.format(STATUS_LINE_MESSAGE, statusCode, reasonPhrase);
            }

            result += CHECK_CONFIGURATION_MESSAGE;

            // A status line means the server answered, so the sentence just ends. Without one the
            // message becomes "...and 'Region' fields as well as proxy configuration, if
            // applicable."
            if (e.getCause() instanceof ApiResponseException) {
                result += ".";
            } else {
                result += CHECK_PROXY_CONFIGURATION_MESSAGE;
            }
        } finally {
            closeHttpClient(httpClient);
        }

        return result;
    }

    /**
     * Puts the token client and the risk client on one Executor over the given HTTP client, so
     * both share its timeout and proxy settings. The region supplies separate auth and API
     * endpoints.
     */
    private static RiskService configureRiskService(Configuration configuration,
            CloseableHttpClient httpClient) {

        Map<String, String> apiResponseMappings = PingOneRiskManagementAdapterConfiguration.ApiResponseMappingsTable
                .getApiResponseMappings(configuration);

        String envId = PingOneRiskManagementAdapterConfiguration.EnvIdField.getEnvId(configuration);
        String clientId = PingOneRiskManagementAdapterConfiguration.ClientIdField
                .getClientId(configuration);
        String clientSecret = PingOneRiskManagementAdapterConfiguration.ClientSecretField
                .getClientSecret(configuration);
        Region region = PingOneRiskManagementAdapterConfiguration.RegionField
                .getRegion(configuration);
        // The configured policy set id, which RiskService sends as the risk policy set.
        String riskPolicySetId = PingOneRiskManagementAdapterConfiguration.RiskPolicySetIdField
                .getRiskPolicySetId(configuration);

        Executor executor = Executor.newInstance(httpClient);

        TokenApiClient tokenApiClient = new TokenApiClient(executor,
                region.getAuthEndpoint(),
                envId,
                clientId,
                clientSecret);

        TokenService tokenService = new TokenService(tokenApiClient);

        TokenServiceWrapper tokenServiceWrapper = new TokenServiceWrapper(
                tokenService, clientId, clientSecret);

        RiskApiClient riskApiClient = new RiskApiClient(executor,
                region.getApiEndpoint(), envId);

        return new RiskService(tokenServiceWrapper, riskApiClient, apiResponseMappings,
                riskPolicySetId);
    }

    /**
     * Reads the timeout and proxy fields from the configuration and hands them unchanged to
     * HttpClientBuilder, which interprets them.
     */
    static CloseableHttpClient buildHttpClient(Configuration configuration) {
        int requestTimeout = PingOneRiskManagementAdapterConfiguration.RequestTimeoutField
                .getRequestTimeout(configuration);
        String proxySettings = PingOneRiskManagementAdapterConfiguration.ProxySettingsField
                .getProxySettings(configuration);
        String proxyHost = PingOneRiskManagementAdapterConfiguration.ProxyHostField
                .getProxyHost(configuration);
        int proxyPort = PingOneRiskManagementAdapterConfiguration.ProxyPortField
                .getProxyPort(configuration);

        return new HttpClientBuilder()
                .setRequestTimeout(requestTimeout)
                .setProxySettings(proxySettings)
                .setProxyHost(proxyHost)
                .setProxyPort(proxyPort)
                .build();
    }

    static void closeHttpClient(CloseableHttpClient httpClient) {
        try {
            httpClient.close();
        } catch (IOException e) {
            // Closing only releases connections; the action's result already stands.
        }
    }
}

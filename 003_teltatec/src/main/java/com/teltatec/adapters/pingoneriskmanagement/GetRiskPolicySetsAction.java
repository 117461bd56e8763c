/*
 * Answers a configuration-screen action by listing the risk policies that PingOne Risk Management
 * reports for the current configuration, returned as a readable message. An HTTP client is built
 * from the configuration and wrapped in one fluent Executor, which the token and risk API clients
 * share, and a RiskService built on them supplies the policy names that are formatted one per
 * line. Token and risk service exceptions are logged and turned into a guidance message instead of
 * propagating, and the client is closed in a finally block on both the success and failure paths.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.ApiResponseException;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;

import java.util.Map;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

/**
 * Action to get PingOne Risk policies from the PingOne Risk Management service.
 */
public class GetRiskPolicySetsAction implements ActionDescriptor.Action {

  private static final IntegrationsLogger LOGGER = new IntegrationsLogger(GetRiskPolicySetsAction.class);

  /**
   * Failure messages are assembled from these pieces in order: the "unable" prefix, the status
   * line when an HTTP response was received, the configuration hint, then either a full stop or
   * the proxy hint.
   */
  private static final String UNABLE_TO_GET_RISK_POLICY_SETS = "Unable to get risk policies. ";
  private static final String AVAILABLE_RISK_POLICY_SETS = "The following risk policies are available: \n\n%s";
  private static final String STATUS_LINE_MESSAGE = "PingOne Risk Management returned HTTP status %s %s. ";
  private static final String CHECK_CONFIGURATION_MESSAGE = "Please check the values of the 'Environment ID', " +
      "'PingFederate Connection Client ID', 'PingFederate Connection Client Secret', and 'Region' fields";
  private static final String CHECK_PROXY_CONFIGURATION_MESSAGE = " as well as proxy configuration, if applicable.";

  /**
   * {@inheritDoc}
   */
  @Override
  public String actionInvoked(final Configuration configuration) {

    // Created before the try so the finally block can close it after both success and failure.
    final CloseableHttpClient httpClient = TestConnectionAction.buildHttpClient(configuration);

    String result = "";

    try {
      final RiskService riskService = configureRiskService(configuration, httpClient);
      final Map<String, String> riskPolicySetNames = riskService.getRiskPolicyNames();

      final StringBuilder riskPolicySets = new StringBuilder();

      // Each entry becomes one line with the value first and then the key, so an entry with key
      // "abc" and value "Default" prints as "Default" - "abc"; line order follows the map's
      // iteration order.
      riskPolicySetNames.forEach((key, value) ->
          riskPolicySets.append("\"").append(value).append("\"")
              .append(" - ")
              .append("\"").append(key).append("\"")
              .append("\n"));

      // An empty map still yields the header, followed by an empty list.
      result += String.format(AVAILABLE_RISK_POLICY_SETS, riskPolicySets.toString());
    } catch (TokenServiceException | RiskServiceException e) {
      LOGGER.log(LogEvent.GET_RISK_POLICY_SETS_ACTION_FAILURE, e);

      result = UNABLE_TO_GET_RISK_POLICY_SETS;

      // The status line appears only when the cause carries an HTTP response; for a cause of 401
      // Unauthorized the message reads "Unable to get risk policies. PingOne Risk Management
      // returned HTTP status 401 Unauthorized. Please check..." and ends with a full stop.
      if (e.getCause() instanceof ApiResponseException) {
        final ApiResponseException apiResponseException = (ApiResponseException) e.getCause();
        final int statusCode = apiResponseException.getStatusCode();
        final String reasonPhrase = apiResponseException.getReasonPhrase();

        result += String.format(STATUS_LINE_MESSAGE, statusCode, reasonPhrase);
      }

      result += CHECK_CONFIGURATION_MESSAGE;

      if (e.getCause() instanceof ApiResponseException) {
        result += ".";
      } else {
        result += CHECK_PROXY_CONFIGURATION_MESSAGE;
      }
    } finally {
      TestConnectionAction.closeHttpClient(httpClient);
    }

    return result;
  }

  /**
   * Builds the service chain from the current configuration around the given HTTP client.
   */
  private static RiskService configureRiskService(final Configuration configuration,
      final CloseableHttpClient httpClient) {

    final Map<String, String> apiResponseMappings =
        PingOneRiskManagementAdapterConfiguration.ApiResponseMappingsTable.getApiResponseMappings(configuration);

    final String envId = PingOneRiskManagementAdapterConfiguration.EnvIdField.getEnvId(configuration);
    final String clientId = PingOneRiskManagementAdapterConfiguration.ClientIdField.getClientId(configuration);
    final String clientSecret = PingOneRiskManagementAdapterConfiguration.ClientSecretField.getClientSecret(configuration);
    final Region region = PingOneRiskManagementAdapterConfiguration.RegionField.getRegion(configuration);
    final String riskPolicySetId = PingOneRiskManagementAdapterConfiguration.RiskPolicySetIdField.getRiskPolicySetId(configuration);

    // One executor over the same client means the token and risk calls share its timeouts and
    // proxy settings.
    final Executor executor = Executor.newInstance(httpClient);

    final TokenApiClient tokenApiClient =
        new TokenApiClient(executor, region.getAuthEndpoint(), envId, clientId, clientSecret);
    final TokenService tokenService = new TokenService(tokenApiClient);
    // The wrapper also receives the client credentials, alongside the token service that already
    // holds them through the token API client.
    final TokenServiceWrapper tokenServiceWrapper =
        new TokenServiceWrapper(tokenService, clientId, clientSecret);

    final RiskApiClient riskApiClient =
        new RiskApiClient(executor, region.getApiEndpoint(), envId);

    return new RiskService(tokenServiceWrapper, riskApiClient,apiResponseMappings, riskPolicySetId);
  }
}

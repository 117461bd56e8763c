package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.RiskApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.authn.PingOneRiskManagementAdapterAuthnApiSupport;
import com.teltatec.adapters.pingoneriskmanagement.api.authn.StateSpec;
import com.teltatec.adapters.pingoneriskmanagement.api.authn.SubmitDeviceProfile;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.exception.AuthnErrorException;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.util.log.AttributeMap;

/**
 * IdP adapter that evaluates risk with the PingOne Risk Management service.
 * A risk evaluation is built from:
 *
 * <ol>
 *   <li>The username passed in the lookupAuthN input parameters
 *   <li>An optional device profile, captured by this adapter or read from
 *   cookies set by a previous adapter
 *   <li>Optional user attributes taken from the chained attributes
 *   <li>Contextual data, such as the IP address, taken from the request
 *   object
 * </ol>
 *
 * <p>Upon a successful evaluation, the adapter returns the risk level, the
 * risk value and any mapped API response attributes as adapter attributes.
 *
 * <p>The adapter handles these failure conditions:
 *
 * <ul>
 *   <li>The <code>lookupAuthN</code> method did not receive a username
 *   <li>The adapter could not acquire an access token from the PingOne Risk
 *   Management service
 *   <li>The adapter could not create a new risk evaluation from the PingOne
 *   Risk Management service
 * </ul>
 *
 * <p>When these failure conditions occur, the adapter will:
 *
 * <ul>
 *   <li>If there was no username (failure condition 1), return an
 *   AuthnAdapterResponse object with the authentication status property set to
 *   {@link AuthnAdapterResponse.AUTHN_STATUS#FAILURE}
 *   <li>If there was a failure to acquire an access token (failure condition
 *   2), log an error and execute the configured failure mode
 *   <li>If there was a failure to create a new risk evaluation (failure
 *   condition 3), log an error and execute the configured failure mode
 * </ul>
 *
 * @see PingOneRiskManagementAdapterConfiguration
 */
public class PingOneRiskManagementIdpAdapter
    implements IdpAuthenticationAdapterV2, TransactionAwareAuthenticationAdapter,
        AuthnApiPlugin {

  private static final IntegrationsLogger LOGGER =
      new IntegrationsLogger(PingOneRiskManagementIdpAdapter.class);

  private final AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();
  private final PingOneRiskManagementAdapterAuthnApiSupport
      p1RiskManagementAdapterAuthnApiSupport = new PingOneRiskManagementAdapterAuthnApiSupport();

  private final SessionStateSupportWrapper sessionStateSupportWrapper;

  private Map<String, OptionalUserAttribute> optionalUserAttributesMapping;
  private Map<String, String> apiResponseMappings;

  // Authentication Source Configuration fields
  private String envId;
  private String clientId;
  private String clientSecret;
  private Region region;

  // Risk Evaluation Settings fields
  private String riskPolicySetId;
  private boolean includeDeviceProfile;
  private String deviceProfilingMethod;
  private int deviceProfilingTimeout;

  // Advanced Configuration fields
  private String cookieNamePrefix;
  private String failureMode;
  private String fallbackValue;
  private int requestTimeout;
  private String proxySettings;
  private String proxyHost;
  private int proxyPort;

  private RiskService riskService;

  /**
   * Default constructor.
   */
  public PingOneRiskManagementIdpAdapter() {
    // riskService stays null until configure builds it, so lookupAuthN and the transaction
    // callbacks need configure to run first.
    this.sessionStateSupportWrapper = new SessionStateSupportWrapper(new SessionStateSupport());
  }

  /**
   * Constructor that takes its collaborators directly instead of building
   * them from the configuration.
   *
   * @param configuration           the configuration from the adapter contract
   * @param sessionStateSupportWrapper the PF interface for getting authn
   *                                   state
   * @param riskService            the interface for executing the risk
   *                                   event
   */
  public PingOneRiskManagementIdpAdapter(
      Configuration configuration,
      SessionStateSupportWrapper sessionStateSupportWrapper,
      RiskService riskService) {
    // This constructor reads the configuration but does not build a risk service. The injected
    // riskService is used as given.
    configureInternalState(configuration);

    this.sessionStateSupportWrapper = sessionStateSupportWrapper;
    this.riskService = riskService;
  }

  /**
   * Stores the contents of the passed {@link Configuration} as the internal
   * state of this {@link IdpAuthenticationAdapterV2} and builds the risk
   * service from it.
   *
   * @param configuration configuration for this {@link
   *                      IdpAuthenticationAdapterV2}
   * @see IdpAuthenticationAdapterV2#configure(Configuration)
   */
  @Override
  public void configure(Configuration configuration) {
    configureInternalState(configuration);
    configureRiskService();
  }

  /**
   * Evaluates the risk of the authentication with the PingOne Risk
   * Management service, capturing a device profile first if configured.
   *
   * @param req the authentication request
   * @param resp the authentication response
   * @param inParameters a Map, with String keys, containing input parameters
   *                     passed to this {@link IdpAuthenticationAdapterV2}
   * @return AuthnAdapterResponse
   */
  @Override
  public AuthnAdapterResponse lookupAuthN(
      HttpServletRequest req,
      HttpServletResponse resp,
      Map<String, Object> inParameters)
      throws AuthnAdapterException, IOException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

    // The blank-username check runs before any API or template handling. No evaluation is made and
    // no ID is stored, so no feedback follows.
    String username = RiskEventExtractor.getUsername(inParameters);
    if (StringUtils.isBlank(username)) {
      LOGGER.log(LogEvent.NO_USERNAME_ERROR);

      authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      return authnAdapterResponse;
    }

    // This is always DEVICE_PROFILE_REQUIRED, so the status branch in handleStatusRequest is
    // always taken from lookupAuthN.
    String status = getStatus();
    // An authn API POST that fails validation skips evaluation and keeps the flow IN_PROGRESS. GET
    // requests and non-API requests always go on to the handlers below.
    if (authnApiSupport.isApiRequest(req)
        && !req.getMethod().equals("GET")
        && !p1RiskManagementAdapterAuthnApiSupport
            .isValidP1RiskManagementAdapterAuthnApiPost(req, resp, status)) {
      authnAdapterResponse = new AuthnAdapterResponse();
      authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
    } else {
      try {
        // A submitted device profile, sent either through the authn API or through the template
        // form, goes straight to evaluation.
        if (isSubmitDeviceProfileRequest(req)) {
          authnAdapterResponse =
              handleSubmitDeviceProfileRequest(req, resp, inParameters);
        } else {
          authnAdapterResponse = handleStatusRequest(req, resp, status, inParameters);
        }
      } catch (AuthnErrorException e) {
        // An AuthnErrorException here comes from reading the submitted device profile. It is
        // answered with an API error response, and the flow stays IN_PROGRESS so the client can
        // submit again.
        authnAdapterResponse = handleAuthnErrorException(req, resp, e);
      }
    }

    return authnAdapterResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
    return new IdpAuthnAdapterDescriptor(
        this,
        "PingOne Risk Management IdP Adapter 1.0",
        getContract(),
        true,
        PingOneRiskManagementAdapterConfiguration.makeAdapterConfigurationGuiDescriptor(),
        false);
  }

  /**
   * This method is a no-op (it does nothing) since the core work for this
   * adapter is done by
   * {@link #lookupAuthN(HttpServletRequest, HttpServletResponse, Map)}.
   *
   * @param req the authentication request
   * @param resp the authentication response
   * @param spPartnerEntityId partner entity identifier
   * @param authnPolicy context of the authentication policies that led to
   *                    this adapter's being chosen to invoke authentication
   *                    and any additional configured policies
   * @param resumePath the path (without context) on PingFederate to which to
   *                   return the user after SSO at the IdP
   * @return <code>null</code>
   */
  @SuppressWarnings("rawtypes")
  @Override
  public Map lookupAuthN(
      HttpServletRequest req,
      HttpServletResponse resp,
      String spPartnerEntityId,
      AuthnPolicy authnPolicy,
      String resumePath)
      throws AuthnAdapterException, IOException {
    return null;
  }

  /**
   * This method does nothing and always reports a successful logout.
   *
   * @param authnIdentifiersMap a Map argument, with String values, of
   *                            authentication data, as defined in
   *                            previously authentication
   * @param req the authentication request
   * @param resp the authentication response
   * @param resumePath the path (without context) on PingFederate to which to
   *                   return the user after SSO at the IdP
   * @return <code>true</code>
   */
  @Override
  public boolean logoutAuthN(
      Map authnIdentifiersMap, HttpServletRequest req,
      HttpServletResponse resp, String resumePath)
      throws AuthnAdapterException, IOException {
    return true;
  }

  /**
   * Returns <code>null</code>; this adapter provides no adapter info.
   *
   * @return <code>null</code>
   */
  @Override
  public Map<String, Object> getAdapterInfo() {
    return null;
  }

  /**
   * Returns <code>false</code>, so authentication session registration is
   * not deferred.
   *
   * @return <code>false</code>
   */
  @Override
  public boolean isDeferAuthenticationSessionRegistration() {
    return false;
  }

  /**
   * This method is called when a transaction completes <i>successfully</i>.
   *
   * <p>When this method is called, the adapter will:
   *
   * <ol>
   *   <li>Retrieve the risk evaluation ID from state and remove it
   *   <li>If an ID was found, attempt to send risk feedback using it and the
   *   successful completion status
   * </ol>
   *
   * <p>If the feedback fails, the adapter logs an error. Otherwise, it logs
   * an informational message.
   *
   * @param req a reference to HTTPRequest
   * @param resp a reference to HTTPResponse
   * @param authnIdentifiersMap a Map argument, with String values, of
   *                            authentication data, as defined in
   *                            previously authentication
   * @param policyResultMap a Map, with Boolean values, containing
   *                        configuration as result of successfully applying
   *                        one or more conditions to PingFederate policies
   */
  @Override
  public void onTransactionComplete(
      HttpServletRequest req,
      HttpServletResponse resp,
      Map<String, Object> authnIdentifiersMap,
      AttributeMap policyResultMap) {
    sendTransactionStatus(req, resp, CompletionStatus.SUCCESS);
  }

  /**
   * This method is called when a transaction completes <i>unsuccessfully</i>.
   *
   * <p>When this method is called, the adapter will:
   *
   * <ol>
   *   <li>Retrieve the risk evaluation ID from state and remove it
   *   <li>If an ID was found, attempt to send risk feedback using it and the
   *   failed completion status
   * </ol>
   *
   * <p>If the feedback fails, the adapter logs an error. Otherwise, it logs
   * an informational message.
   *
   * @param req a reference to HTTPRequest
   * @param resp a reference to HTTPResponse
   * @param authnIdentifiersMap map of authentication data as defined in
   *                            previously authentication, the hit attribute
   *                            could be false
   */
  @Override
  public void onTransactionFailure(
      HttpServletRequest req,
      HttpServletResponse resp,
      Map<String, Object> authnIdentifiersMap) {
    sendTransactionStatus(req, resp, CompletionStatus.FAILED);
  }

  private void sendTransactionStatus(
      HttpServletRequest req,
      HttpServletResponse resp,
      CompletionStatus completionStatus) {
    // The ID is read and then removed before feedback is attempted, so each stored evaluation gets
    // at most one feedback call. Completion and failure share this path. The ID is removed even if
    // the call below throws, so a failed feedback is never retried.
    String riskEvaluationId =
        (String) sessionStateSupportWrapper
          .getAttribute("riskEvaluationId", req, resp);
    LOGGER.log(LogEvent.BEGIN_RISK_FEEDBACK, riskEvaluationId);
    sessionStateSupportWrapper
            .removeAttribute("riskEvaluationId", req, resp);

    try {
        // A blank or absent ID means no evaluation was stored for this session, for example after
        // a blank username or a service exception. Nothing is sent then.
        if (StringUtils.isNotBlank(riskEvaluationId)) {
          riskService.feedbackRisk(riskEvaluationId, completionStatus);
          LOGGER.log(LogEvent.SUCCESSFUL_RISK_FEEDBACK,
          riskEvaluationId,
          completionStatus.name());
        }
    } catch (Exception e) {
        // The ID is cleaned only for this error log line. The log lines above use it unchanged.
        String cleanedRiskEvaluationId = LogCleaner.clean(riskEvaluationId);
        LOGGER.log(LogEvent.RISK_FEEDBACK_ERROR, cleanedRiskEvaluationId);
        LOGGER.log(LogEvent.RISK_FEEDBACK_TRACE, e);
    }
  }

  @Override
  public PluginApiSpec getApiSpec() {
    List<AuthnStateSpec<?>> authnStateSpecs =
        PingOneRiskManagementAdapterAuthnApiSupport.getAuthnStateSpecs();

    return new PluginApiSpec(authnStateSpecs);
  }

  /**
   * The contract is the string form of every CoreContract value. These names are also the keys
   * used for the attributes returned on success.
   */
  private Set<String> getContract() {
    return Arrays
        .stream(CoreContract.values())
        .map(CoreContract::toString)
        .collect(Collectors.toSet());
  }

  private void configureInternalState(Configuration configuration) {
    optionalUserAttributesMapping = PingOneRiskManagementAdapterConfiguration.OptionalUserAttributesTable
            .getOptionalUserAttributesMapping(configuration);
    apiResponseMappings = PingOneRiskManagementAdapterConfiguration.ApiResponseMappingsTable
            .getApiResponseMappings(configuration);

    // Authentication Source Configuration
    envId = PingOneRiskManagementAdapterConfiguration.EnvIdField.getEnvId(configuration);
    clientId = PingOneRiskManagementAdapterConfiguration.ClientIdField.getClientId(configuration);
    clientSecret = PingOneRiskManagementAdapterConfiguration.ClientSecretField.getClientSecret(configuration);
    region = PingOneRiskManagementAdapterConfiguration.RegionField.getRegion(configuration);

    // Risk Evaluation Settings
    riskPolicySetId = PingOneRiskManagementAdapterConfiguration.RiskPolicySetIdField.getRiskPolicySetId(configuration);
    includeDeviceProfile =
            PingOneRiskManagementAdapterConfiguration.IncludeDeviceProfileField.isIncludeDeviceProfile(configuration);
    deviceProfilingMethod =
            PingOneRiskManagementAdapterConfiguration.DeviceProfilingMethodField.getDeviceProfilingMethod(configuration);
    deviceProfilingTimeout =
            PingOneRiskManagementAdapterConfiguration.DeviceProfilingTimeoutField.getDeviceProfilingTimeout(configuration);

    // Advanced Configuration
    cookieNamePrefix =
        PingOneRiskManagementAdapterConfiguration.CookieNamePrefixField.getCookieNamePrefix(configuration);
    failureMode = PingOneRiskManagementAdapterConfiguration.FailureModeField.getFailureMode(configuration);
    fallbackValue = PingOneRiskManagementAdapterConfiguration.FallbackValueField.getFallbackValue(configuration);
    requestTimeout = PingOneRiskManagementAdapterConfiguration.RequestTimeoutField.getRequestTimeout(configuration);
    proxySettings = PingOneRiskManagementAdapterConfiguration.ProxySettingsField.getProxySettings(configuration);
    proxyHost = PingOneRiskManagementAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
    proxyPort = PingOneRiskManagementAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
  }

  /**
   * One HTTP client and executor are shared by the token and risk clients, so the request timeout
   * and proxy settings apply to both services.
   */
  private void configureRiskService() {
    CloseableHttpClient httpClient =
            (new HttpClientBuilder())
                    .setRequestTimeout(requestTimeout)
                    .setProxySettings(proxySettings)
                    .setProxyHost(proxyHost)
                    .setProxyPort(proxyPort)
                    .build();
    Executor executor = Executor.newInstance(httpClient);

    TokenApiClient tokenApiClient =
        new TokenApiClient(
            executor,
            region.getAuthEndpoint(),
            envId,
            clientId,
            clientSecret);
    TokenService tokenService = new TokenService(tokenApiClient);
    // The wrapper is given the client ID and secret as well as the token service built from them.
    TokenServiceWrapper tokenServiceWrapper =
        new TokenServiceWrapper(tokenService, clientId, clientSecret);

    RiskApiClient riskApiClient =
            new RiskApiClient(executor, region.getApiEndpoint(), envId);
    riskService =
        new RiskService(
            tokenServiceWrapper,
            riskApiClient,
            apiResponseMappings,
            riskPolicySetId);
  }

  private boolean isSubmitDeviceProfileRequest(HttpServletRequest req) {
    return p1RiskManagementAdapterAuthnApiSupport
        .isSubmitDeviceProfileRequest(req)
        || PingOneRiskManagementAdapterTemplateSupport.isSubmitDeviceProfileRequest(req);
  }

  private String getStatus() {
    return StateSpec.DEVICE_PROFILE_REQUIRED.getStatus();
  }

  private AuthnAdapterResponse handleStatusRequest(
      HttpServletRequest req,
      HttpServletResponse resp,
      String status,
      Map<String, Object> inParameters)
      throws IOException, AuthnAdapterException, AuthnErrorException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
    boolean isApiRequest = authnApiSupport.isApiRequest(req);
    // With any other status the response stays IN_PROGRESS and nothing is written.
    if (StateSpec.DEVICE_PROFILE_REQUIRED.getStatus().equals(status)) {
      // If this adapter is not configured to include the device profile or
      // if this adapter is not configured to capture the device profile, go
      // straight to the SubmitDeviceProfile handler
      if (!includeDeviceProfile) {
        authnAdapterResponse =
            handleSubmitDeviceProfileRequest(req, resp, inParameters);
      } else if ("Captured by this adapter".equals(deviceProfilingMethod)) {
        if (isApiRequest) {
          p1RiskManagementAdapterAuthnApiSupport
              .writeDeviceProfileRequiredResponse(
                  req,
                  resp,
                  deviceProfilingTimeout);
        } else {
          PingOneRiskManagementAdapterTemplateSupport
              .renderDeviceProfileTemplate(
                  req,
                  resp,
                  inParameters,
                  deviceProfilingTimeout);
        }
      } else {
        authnAdapterResponse =
            handleSubmitDeviceProfileRequest(req, resp, inParameters);
      }
    }

    return authnAdapterResponse;
  }

  private AuthnAdapterResponse handleSubmitDeviceProfileRequest(
      HttpServletRequest req,
      HttpServletResponse resp,
      Map<String, Object> inParameters)
      throws AuthnErrorException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    RiskEvent riskEvent =
            RiskEventExtractor.extract(
                    req,
                    resp,
                    inParameters,
                    includeDeviceProfile,
                    deviceProfilingMethod,
                    cookieNamePrefix,
                    optionalUserAttributesMapping);

    LOGGER.log(LogEvent.BEGIN_RISK_EVALUATION, riskEvent.getUsername());
    Map<String, Object> attributeMap = new HashMap<>();
    try {
      RiskEvaluation riskEvaluation = riskService.evaluateRisk(riskEvent);
      String riskEvaluationId = riskEvaluation.getId();
      // The evaluation ID is stored before the risk level is checked. Feedback is therefore sent
      // later even when no result came back and the failure mode ends the flow with FAILURE. The
      // service-exception path below stores no ID, so no feedback follows it.
      sessionStateSupportWrapper.setAttribute(
          "riskEvaluationId", riskEvaluationId, req, resp, false);

      // A null risk level means the service returned no result, even though an evaluation ID
      // exists.
      if (riskEvaluation.getRiskLevel() != null) {
        String username = riskEvent.getUsername();

        if (StringUtils.isNotBlank(riskEvaluation.getRiskValue())) {
            LOGGER.log(
                LogEvent.RISK_EVALUATION_VALUE_DEBUG,
                username,
                riskEvaluation.getRiskLevel(),
                riskEvaluation.getRiskValue(),
                riskEvaluation.getId());
          } else {
              LOGGER.log(LogEvent.RISK_EVALUATION_LEVEL_DEBUG, username, riskEvaluation.getRiskLevel(), riskEvaluation.getId());
          }

        attributeMap.put(CoreContract.RISK_LEVEL.toString(), riskEvaluation.getRiskLevel());
      } else {
        LOGGER.log(
            LogEvent.NO_RISK_RESULT,
            riskEvaluationId,
            riskEvent.getUsername());

        // Only this exact failure-mode string selects the fallback. Any other value, including
        // null, ends the flow with FAILURE.
        if ("Continue with fallback policy decision".equals(failureMode)) {
              LOGGER.log(LogEvent.USING_FALLBACK, fallbackValue, riskEvent.getUsername());

              attributeMap.put(CoreContract.RISK_LEVEL.toString(), fallbackValue);
              attributeMap.put(CoreContract.RISK_VALUE.toString(), fallbackValue);
          } else {
              LOGGER.log(LogEvent.USING_FAILURE, riskEvent.getUsername());

              authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
              return authnAdapterResponse;
          }

      }

      // With a result, RISK_VALUE is the evaluation's own value, or the empty string if it has
      // none. Without one, the fallback value set above stays.
      if (riskEvaluation.getRiskLevel() != null) {
        String riskValue = (riskEvaluation.getRiskValue() != null) ? riskEvaluation.getRiskValue() : "";
        attributeMap.put(CoreContract.RISK_VALUE.toString(), riskValue);
      }
      // Mapped API response attributes are added last. A mapping whose key equals a core contract
      // name replaces the RISK_LEVEL or RISK_VALUE set above.
      if (!riskEvaluation.getApiResponseAttributes().isEmpty()) {
        attributeMap.putAll(riskEvaluation.getApiResponseAttributes());
      }

      authnAdapterResponse.setAttributeMap(attributeMap);
      authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
      return authnAdapterResponse;
    } catch (TokenServiceException | RiskServiceException e) {
      String username = riskEvent.getUsername();
      // Only the error log line gets the cleaned username.
      username = LogCleaner.clean(username);
      LOGGER.log(LogEvent.RISK_EVALUATION_ERROR, username);
      LOGGER.log(LogEvent.RISK_EVALUATION_TRACE, e);

      if ("Continue with fallback policy decision".equals(failureMode)) {
        LOGGER.log(LogEvent.USING_FALLBACK, fallbackValue, riskEvent.getUsername());

        attributeMap.put(CoreContract.RISK_LEVEL.toString(), fallbackValue);
        attributeMap.put(CoreContract.RISK_VALUE.toString(), fallbackValue);

        authnAdapterResponse.setAttributeMap(attributeMap);
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
      } else {
        LOGGER.log(LogEvent.USING_FAILURE, riskEvent.getUsername());

        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      }

      return authnAdapterResponse;
    }
  }

  private AuthnAdapterResponse handleAuthnErrorException(
      HttpServletRequest req,
      HttpServletResponse resp,
      AuthnErrorException e) throws IOException {
    authnApiSupport.writeErrorResponse(req, resp, e.getValidationError());
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);

    return authnAdapterResponse;
  }

  /**
   * Builds the RiskEvent from the request, the input parameters and the configuration. The flow
   * type is always AUTHENTICATION, and the device profile is null when it is not included or not
   * found.
   */
  private static class RiskEventExtractor {
    public static RiskEvent extract(
        HttpServletRequest req,
        HttpServletResponse resp,
        Map<String, Object> inParameters,
        boolean includeDeviceProfile,
        String deviceProfilingMethod,
        String cookieNamePrefix,
        Map<String, OptionalUserAttribute> optionalUserAttributesMapping) throws AuthnErrorException {

      // This is the address of the direct peer. Behind a proxy or load balancer it is the proxy's
      // address.
      String ipAddress = getIpAddress(req);
      String username = getUsername(inParameters);

      DeviceProfile deviceProfile = null;
      if (includeDeviceProfile) {
        deviceProfile =
                getDeviceProfile(req, resp, deviceProfilingMethod, cookieNamePrefix);
      }

      String targetResourceId = getTargetResourceId(inParameters);
      String targetResourceName = getTargetResourceName(inParameters);
      String flowType = getFlowType();
      String sessionId = getSessionId(inParameters);
      String sharingType = getSharingType(inParameters);

      Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes =
              getOptionalUserAttributes(inParameters, optionalUserAttributesMapping);

      return new RiskEvent.Builder()
              .setIpAddress(ipAddress)
              .setUsername(username)
              .setDeviceProfile(deviceProfile)
              .setTargetResourceId(targetResourceId)
              .setTargetResourceName(targetResourceName)
              .setFlowType(flowType)
              .setSessionId(sessionId)
              .setSharingType(sharingType)
              .setOptionalUserAttributes(optionalUserAttributes)
              .build();
    }

    private static String getIpAddress(HttpServletRequest req) {
      return req.getRemoteAddr();
    }

    @SuppressWarnings("unchecked")
    private static Optional<AttributeValue> getFromChainedAttributes(
            Map<String, Object> inParameters, String key) {
      // Missing or empty chained attributes give an empty Optional. This is logged once for every
      // configured mapping that looks them up.
      Map<String, Object> chainedAttributes =
              (Map<String, Object>) inParameters.get("com.teltatec.adapter.input.parameter.chained.attributes");
      if (chainedAttributes == null || chainedAttributes.isEmpty()) {
        LOGGER.log(LogEvent.NO_CHAINED_ATTRIBUTES);

        return Optional.empty();
      }

      return Optional.ofNullable(AttrValueSupport.make(chainedAttributes.get(key)));
    }

    private static String getUsername(Map<String, Object> inParameters) {
      return (String) inParameters.get("com.teltatec.adapter.input.parameter.userid");
    }

    /**
     * Returns null when no profile could be obtained. The evaluation still runs, and each source
     * logs its own missing-profile event.
     */
    private static DeviceProfile getDeviceProfile(
        HttpServletRequest req,
        HttpServletResponse resp,
        String deviceProfilingMethod,
        String cookieNamePrefix) throws AuthnErrorException {
      Optional<DeviceProfile> deviceProfile;
      if ("Captured by this adapter".equals(deviceProfilingMethod)) {
        if (AuthnApiSupport.getDefault().isApiRequest(req)) {
          deviceProfile = getDeviceProfile(req);
          if (!deviceProfile.isPresent()) {
            LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_THIS_ADPT_AUTHN_API);
          }
        } else {
          String base64EncodedDeviceProfile = req.getParameter("pingone.risk.device.profile");

          deviceProfile = getDeviceProfile(base64EncodedDeviceProfile);
          if (!deviceProfile.isPresent()) {
            LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_THIS_ADPT);
          }
        }
      } else {
        deviceProfile = getDeviceProfile(req, resp, cookieNamePrefix);
        if (!deviceProfile.isPresent()) {
          LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_PREV_ADPT);
        }
      }

      return deviceProfile.orElse(null);
    }

    /**
     * An IOException while reading the body yields an empty Optional. An AuthnErrorException
     * propagates up to lookupAuthN, which turns it into an error response.
     */
    private static Optional<DeviceProfile> getDeviceProfile(HttpServletRequest req)
        throws AuthnErrorException {
      Optional<DeviceProfile> deviceProfile = Optional.empty();
      try {
        SubmitDeviceProfile submitDeviceProfile =
                AuthnApiSupport.getDefault().deserializeAsModel(
                        req, SubmitDeviceProfile.class);

        deviceProfile = Optional.ofNullable(submitDeviceProfile.getDeviceProfile());
      } catch (IOException e) {
        // deviceProfile stays Optional.empty()
      }

      return deviceProfile;
    }

    private static Optional<DeviceProfile> getDeviceProfile(
        HttpServletRequest req,
        HttpServletResponse resp,
        String cookieNamePrefix) {
      Cookie[] cookies = req.getCookies();
      // The value is reassembled from the prefixed cookies before they are expired below, so
      // expiring them does not affect this read.
      String base64EncodedDeviceProfile = ChunkUtil.unchunkFromCookies(cookies, cookieNamePrefix);

      // Expire the device profile cookies once they have been read
      if (cookies != null) {
        Arrays.stream(cookies)
                .filter(cookie -> cookie.getName().startsWith(cookieNamePrefix))
                .forEach(cookie -> {
                  cookie.setValue("");
                  cookie.setPath("/");
                  cookie.setMaxAge(0);
                  resp.addCookie(cookie);
                });
      }

      return getDeviceProfile(base64EncodedDeviceProfile);
    }

    /**
     * Any IOException while decoding or parsing yields an empty Optional. The caller then logs the
     * problem and evaluates without a device profile.
     */
    private static Optional<DeviceProfile> getDeviceProfile(String base64EncodedDeviceProfile) {
      Optional<DeviceProfile> deviceProfile = Optional.empty();
      try {
        String rawDeviceProfile = new String(Base64.decodeBase64(base64EncodedDeviceProfile));

        deviceProfile = Optional.of(
                ObjectMappers
                    .getDefault()
                    .readValue(rawDeviceProfile, DeviceProfile.class));
      } catch (IOException e) {
        // deviceProfile stays Optional.empty()
      }

      return deviceProfile;
    }

    /**
     * Precedence is partner entity ID, then SP adapter ID, then OAuth client ID. The first
     * non-blank one wins, and the result is the empty string when all are blank.
     */
    private static String getTargetResourceId(Map<String, Object> inParameters) {
      String targetResourceId = "";

      String partnerEntityId = (String) inParameters.get("com.teltatec.adapter.input.parameter.partner.entityid");
      String spAdapterId = (String) inParameters.get("com.teltatec.adapter.input.parameter.sp.adapter.id");
      String oauthClientId = (String) inParameters.get("com.teltatec.adapter.input.parameter.oauth.client.id");

      if (StringUtils.isNotBlank(partnerEntityId)) {
        targetResourceId = partnerEntityId;
      } else if (StringUtils.isNotBlank(spAdapterId)) {
        targetResourceId = spAdapterId;
      } else if (StringUtils.isNotBlank(oauthClientId)) {
        targetResourceId = oauthClientId;
      }

      return targetResourceId;
    }

    private static String getTargetResourceName(Map<String, Object> inParameters) {
      return (String) inParameters.get("com.teltatec.adapter.input.parameter.application.name");
    }

    private static String getFlowType() {
      return FlowType.AUTHENTICATION.name();
    }

    private static String getSessionId(Map<String, Object> inParameters) {
      return (String) inParameters.get("com.teltatec.adapter.input.parameter.tracking.id");
    }

    private static String getSharingType(Map<String, Object> inParameters) {
      return (String) inParameters.get("com.teltatec.adapter.input.parameter.device.sharing.type");
    }

    /**
     * Only attributes present in the chained attributes are included; each missing one is logged
     * with its user attribute and source key. The EnumMap keeps the entries in
     * OptionalUserAttribute declaration order.
     */
    private static Map<OptionalUserAttribute, AttributeValue> getOptionalUserAttributes(
            Map<String, Object> inParameters,
            Map<String, OptionalUserAttribute> optionalUserAttributesMapping) {
      Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes =
              new EnumMap<>(OptionalUserAttribute.class);
      for (Map.Entry<String, OptionalUserAttribute> mapping
              : optionalUserAttributesMapping.entrySet()) {
        Optional<AttributeValue> optionalAttributeValue =
                getFromChainedAttributes(inParameters, mapping.getKey());

        if (optionalAttributeValue.isPresent()) {
          AttributeValue attributeValue = optionalAttributeValue.get();
          optionalUserAttributes.put(mapping.getValue(), attributeValue);
        } else {
          LOGGER.log(
                  LogEvent.MISSING_OPTIONAL_USER_ATTRIBUTE,
                  mapping.getValue().getValue(),
                  mapping.getKey());
        }
      }

      return optionalUserAttributes;
    }
  }
}

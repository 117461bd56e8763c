/*
 * Gathers request, user, device and application details during a login into a RiskEvent, sends it
 * to a remote risk service, and returns the risk level, value, score and mapped response fields as
 * adapter attributes. configure reads the settings into fields and then builds the HTTP client,
 * token source and RiskService from them, so it has to run before lookupAuthN. lookupAuthN either
 * asks the browser or API client for a device profile first or evaluates at once, with
 * RiskEventExtractor assembling the event from chained attributes, cookies and request parameters.
 * The evaluation id is kept in the session under the instance id so that the transaction callbacks
 * can later report success or failure for that evaluation. When an evaluation yields no level or a
 * service call fails, the configured failure mode chooses between fallback attributes and a failed
 * login.
 */
package com.teltatec.adapters.pingone.risk;

import com.teltatec.adapters.pingone.risk.api.RiskApiClient;
import com.teltatec.adapters.pingone.risk.api.RiskServiceException;
import com.teltatec.adapters.pingone.risk.api.TokenApiClient;
import com.teltatec.adapters.pingone.risk.api.TokenServiceException;
import com.teltatec.adapters.pingone.risk.api.authn.PingOneRiskManagementAdapterAuthnApiSupport;
import com.teltatec.adapters.pingone.risk.api.authn.StateSpec;
import com.teltatec.adapters.pingone.risk.api.authn.SubmitDeviceProfile;
import com.teltatec.adapters.pingone.risk.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingone.risk.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.adapters.pingone.risk.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingone.risk.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingone.risk.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.pingone.risk.util.PredictorAttributeMappingUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.GuiConfigDescriptorBuilder;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.exception.AuthnErrorException;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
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
import org.sourceid.util.log.internal.TrackingIdSupport;

/**
 * Serves three host contracts at once: the authentication lookup and descriptor, transaction
 * callbacks that send risk feedback, and an API spec for API-driven flows. One instance holds the
 * settings of one configured adapter, and the session key for the evaluation id is prefixed with
 * that instance's id so that separate instances keep separate ids.
 */
public class PingOneRiskManagementIdpAdapter implements IdpAuthenticationAdapterV2,
        TransactionAwareAuthenticationAdapter, AuthnApiPlugin {
    private static final IntegrationsLogger LOGGER = new IntegrationsLogger(PingOneRiskManagementIdpAdapter.class);
    /**
     * Set once by the static block and read by getAdapterDescriptor; both flags must be true
     * before descriptor metadata is linked.
     */
    private static boolean supportsSetMetadata = false;
    private static boolean supportsPluginServiceAssociation = false;

    static {
        // Probes the host SDK at class load: setMetadata is looked up by name among
        // PluginDescriptor's public methods, and PluginServiceAssociation by trying to load the
        // class, which lets this class load on SDK builds that lack either.
        Method[] methods = PluginDescriptor.class.getMethods();
        if (Arrays.stream(methods).anyMatch(m -> "setMetadata".equals(m.getName()))) {
            supportsSetMetadata = true;
        }
        // A missing class is an expected outcome here, so the exception is swallowed and the flag
        // stays false.
        try {
            Class.forName("com.teltatec.sdk.PluginServiceAssociation");
            supportsPluginServiceAssociation = true;
        } catch (ClassNotFoundException ignored) {
            supportsPluginServiceAssociation = false;
        }
    }

    /**
     * Not final because the injecting constructor replaces it; only request-type checks and error
     * writing go through this field, while RiskEventExtractor calls AuthnApiSupport.getDefault()
     * directly.
     */
    private AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();

    /**
     * Handles the API-flow side: validating POSTs, spotting device profile submissions and writing
     * the device-profile-required response.
     */
    private final PingOneRiskManagementAdapterAuthnApiSupport p1RiskManagementAdapterAuthnApiSupport = new PingOneRiskManagementAdapterAuthnApiSupport();
    /**
     * Set in both constructors; carries the evaluation id from the evaluation step to the later
     * transaction callbacks.
     */
    private final SessionStateSupportWrapper sessionStateSupportWrapper;

    /**
     * Comes from the configuration and prefixes the session key "<instanceId>.riskEvaluationId"
     * used for feedback.
     */
    private String instanceId;
    /**
     * Maps a chained attribute name to the user attribute it fills in the event.
     */
    private Map<String, OptionalUserAttribute> optionalUserAttributesMapping;
    /**
     * Maps a chained attribute name to a predictor name, which the extractor turns into the event
     * key.
     */
    private Map<String, String> predictorsMapping;
    private Map<String, String> apiResponseMappings;
    private String pingOneEnvironment;
    /**
     * Set only when an environment is configured; configureRiskService tests it for null to choose
     * the token source.
     */
    private ReflectivePingOneEnvironmentAccessor pingOneEnvironmentAccessor;
    private String envId;
    private String clientId;
    private String clientSecret;
    private String authEndpoint;
    private String apiEndpoint;
    /**
     * Default policy set id; a chained attribute named by overriddenPolicyIdAttributeName can
     * replace it for a single request.
     */
    private String riskPolicySetId;
    private String overriddenPolicyIdAttributeName;
    private boolean includeDeviceProfile;
    /**
     * Compared with the literal "Captured by this adapter"; any other value means the profile is
     * read from cookies written earlier.
     */
    private String deviceProfilingMethod;
    private int deviceProfilingTimeout;
    /**
     * Prefix of the cookies that carry the profile; matching cookies are expired as soon as they
     * are read.
     */
    private String cookieNamePrefix;
    /**
     * Compared with "Continue with fallback policy decision"; any other value makes a missing
     * result or a service error fail the login.
     */
    private String failureMode;
    private String fallbackValue;
    /**
     * The value checked by usesSignalsSdk; when it matches, extraction takes the profile as a raw
     * string instead of a decoded DeviceProfile.
     */
    private String deviceProfilingScript;
    private int requestTimeout;
    private String proxySettings;
    private String proxyHost;
    private int proxyPort;

    /**
     * Built by configureRiskService or injected, and shared by all requests of this instance,
     * which is why per-request policy overrides travel as arguments to evaluateRisk instead of
     * being stored here.
     */
    private RiskService riskService;

    /**
     * Name of the long-lived browser id cookie; incoming cookies are matched against it ignoring
     * case.
     */
    private static final String BROWSER_ID_COOKIE_NAME = "pingone.risk.browser.profile";

    /**
     * Leaves the configuration and riskService unset; lookupAuthN relies on riskService, so
     * configure has to run first.
     */
    public PingOneRiskManagementIdpAdapter() {
        this.sessionStateSupportWrapper = new SessionStateSupportWrapper(new SessionStateSupport());
    }

    // Constructor with injectable collaborators
    public PingOneRiskManagementIdpAdapter(Configuration configuration, SessionStateSupportWrapper sessionStateSupportWrapper, RiskService riskService, AuthnApiSupport authnApiSupport) {
        // Reads the settings but skips configureRiskService, so no HTTP client is built and the
        // supplied riskService is the one used.
        configureInternalState(configuration);
        this.sessionStateSupportWrapper = sessionStateSupportWrapper;
        this.riskService = riskService;
        this.authnApiSupport = authnApiSupport;
    }

    @Override
    public void configure(Configuration configuration) {
        // Order matters: configureRiskService reads the timeout, proxy, endpoint, credential and
        // accessor fields that configureInternalState fills.
        configureInternalState(configuration);
        configureRiskService();
    }

    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) throws AuthnAdapterException, IOException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

        // A blank user id ends the step with FAILURE before any profile or risk call is made.
        String username = RiskEventExtractor.getUsername(inParameters);
        if (StringUtils.isBlank(username)) {
            LOGGER.log(LogEvent.NO_USERNAME_ERROR);
            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            return authnAdapterResponse;
        }

        // Reads the attribute named by the configured override field from the chained attributes;
        // the result is null when the attribute is absent.
        String riskPolicyId = RiskEventExtractor.getOverriddenRiskPolicyId(inParameters, overriddenPolicyIdAttributeName);
        // A non-blank chained attribute overrides the configured risk policy set for this request
        // only; the shared riskService is not changed.
        if (StringUtils.isNotBlank(riskPolicyId)) {
            LOGGER.log(LogEvent.USE_RISK_POLICY_ID_FROM_CHAINED_ATTRS, riskPolicyId);
        } else {
            riskPolicyId = riskPolicySetId;
        }

        // getStatus always yields the device-profile-required status, so the state check in
        // handleStatusRequest always passes.
        String status = getStatus();

        // Work proceeds for browser requests, for any GET, and for API POSTs the support class
        // accepts; any other API request returns IN_PROGRESS without reaching the risk service.
        // Device profile submissions, from the API or the template form, go straight to
        // evaluation.
        if (!authnApiSupport.isApiRequest(req) || req.getMethod().equals("GET") ||
                p1RiskManagementAdapterAuthnApiSupport.isValidP1RiskManagementAdapterAuthnApiPost(req, resp, status)) {
            try {
                if (isSubmitDeviceProfileRequest(req)) {
                    authnAdapterResponse = handleSubmitDeviceProfileRequest(req, resp, inParameters, riskPolicyId);
                } else {
                    authnAdapterResponse = handleStatusRequest(req, resp, status, inParameters, riskPolicyId);
                }
            } catch (AuthnErrorException e) {
                // Validation errors raised while reading an API submission are written back to the
                // client, and the flow stays IN_PROGRESS instead of failing the login.
                authnAdapterResponse = handleAuthnErrorException(req, resp, e);
            }
        } else {
            authnAdapterResponse = new AuthnAdapterResponse();
            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
        }

        return authnAdapterResponse;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        // The anonymous descriptor overrides the GUI builder so that a configured descriptor is
        // built from the saved Configuration, while a new one uses the static default.
        IdpAuthnAdapterDescriptor descriptor = new IdpAuthnAdapterDescriptor(
                this,
                "PingOne Risk IdP Adapter 1.3",
                getContract(),
                true,
                PingOneRiskManagementAdapterConfiguration.makeAdapterConfigurationGuiDescriptor(),
                false) {
            @Override
            public GuiConfigDescriptorBuilder getGuiConfigDescriptorBuilder() {
                return new GuiConfigDescriptorBuilder() {
                    @Override
                    public GuiConfigDescriptor buildNewGuiDescriptor() {
                        return PingOneRiskManagementAdapterConfiguration.makeAdapterConfigurationGuiDescriptor();
                    }

                    @Override
                    public GuiConfigDescriptor buildConfiguredGuiDescriptor(Configuration configuration) {
                        return PingOneRiskManagementAdapterConfiguration.makeAdapterConfigurationGuiDescriptor(configuration);
                    }
                };
            }
        };

        // Dynamically link the value if both setMetadata and PluginServiceAssociation exist
        if (supportsSetMetadata && supportsPluginServiceAssociation) {
            // Both classes are loaded reflectively so that this code still compiles and loads
            // against SDKs without them; the metadata maps the service association key to an
            // association named "Risk Adapter".
            try {
                Class<?> pluginMetadataKeysClass = Class.forName("com.teltatec.sdk.PluginMetadataKeys");
                Class<?> pluginServiceAssociationClass = Class.forName("com.teltatec.sdk.PluginServiceAssociation");

                Constructor<?> pluginServiceAssociationConstructor = pluginServiceAssociationClass.getConstructor(String.class, String.class);
                descriptor.setMetadata(Collections.singletonMap(
                        (String) pluginMetadataKeysClass.getField("PING_ONE_SERVICE_ASSOCIATION").get(null),
                        pluginServiceAssociationConstructor.newInstance("Risk Adapter",
                                pluginServiceAssociationClass.getField("RISK_SERVICE_DISPLAY_NAME").get(null))));
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // Reaching this point means the SDK exposed the classes but not the expected
                // members, which makes descriptor creation fail outright.
                throw new RuntimeException(e);
            }
        }

        return descriptor;
    }

    @Override
    public Map lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String spPartnerEntityId, AuthnPolicy authnPolicy, String resumePath) throws AuthnAdapterException, IOException {
        // This older signature does no work and returns null; the adapter's logic lives in the
        // inParameters overload.
        return null;
    }

    @Override
    public boolean logoutAuthN(Map map, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String resumePath) throws AuthnAdapterException, IOException {
        // No state is held for logout, so there is nothing to clear and the method just returns
        // true.
        return true;
    }

    @Override
    public Map<String, Object> getAdapterInfo() {
        return null;
    }

    @Override
    public boolean isDeferAuthenticationSessionRegistration() {
        return false;
    }

    @Override
    public void onTransactionComplete(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> authnIdentifiersMap, AttributeMap policyResultMap) {
        // Reports SUCCESS for the evaluation stored in this session, if any.
        sendTransactionStatus(req, resp, CompletionStatus.SUCCESS);
    }

    @Override
    public void onTransactionFailure(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> authnIdentifiersMap) {
        // Reports FAILED for the evaluation stored in this session, if any.
        sendTransactionStatus(req, resp, CompletionStatus.FAILED);
    }

    private void sendTransactionStatus(HttpServletRequest req, HttpServletResponse resp, CompletionStatus completionStatus) {
        // Reads the id stored by handleSubmitDeviceProfileRequest; it is null when no evaluation
        // ran in this session or the id was already consumed.
        String riskEvaluationId = (String) this.sessionStateSupportWrapper.getAttribute(this.instanceId + ".riskEvaluationId", req, resp);

        LOGGER.log(LogEvent.BEGIN_RISK_FEEDBACK, riskEvaluationId);

        // Removed before feedback is sent, so a second callback finds nothing and a failing
        // feedback call is not repeated later.
        this.sessionStateSupportWrapper.removeAttribute(this.instanceId + ".riskEvaluationId", req, resp);

        try {
            // Without an id there is nothing to report, so no remote call is made.
            if (StringUtils.isNotBlank(riskEvaluationId)) {
                this.riskService.feedbackRisk(riskEvaluationId, TrackingIdSupport.generateTrackingId(req, resp),
                        completionStatus);

                LOGGER.log(LogEvent.SUCCESSFUL_RISK_FEEDBACK, riskEvaluationId, completionStatus.name());
            }
        } catch (Exception e) {
            // Feedback errors are only logged and never change the login outcome; the id goes
            // through LogCleaner.clean for the message while the exception is logged separately.
            String riskEvaluationIdToLog = LogCleaner.clean(riskEvaluationId);

            LOGGER.log(LogEvent.RISK_FEEDBACK_ERROR, riskEvaluationIdToLog);
            LOGGER.log(LogEvent.RISK_FEEDBACK_TRACE, e);
        }
    }


    @Override
    public PluginApiSpec getApiSpec() {
        // The spec lists the API-flow states taken from the support class.
        List<AuthnStateSpec<?>> authnStateSpecs = PingOneRiskManagementAdapterAuthnApiSupport.getAuthnStateSpecs();
        return new PluginApiSpec(authnStateSpecs);
    }


    // region Supporting methods


    private Set<String> getContract() {
        // The contract is the name of every CoreContract value; the success and fallback paths
        // fill keys from this enum.
        return Arrays.stream(CoreContract.values())
                .map(CoreContract::toString)
                .collect(Collectors.toSet());
    }

    private void configureInternalState(Configuration configuration) {
        this.instanceId = configuration.getId();
        this.optionalUserAttributesMapping = PingOneRiskManagementAdapterConfiguration.OptionalUserAttributesTable
                .getOptionalUserAttributesMapping(configuration);
        this.predictorsMapping = PingOneRiskManagementAdapterConfiguration.OptionalPredictorsTable
                .getOptionalPredictorsMapping(configuration);
        this.apiResponseMappings = PingOneRiskManagementAdapterConfiguration.ApiResponseMappingsTable
                .getApiResponseMappings(configuration);

        // Two setups: with an environment configured, the id, endpoints and later the tokens come
        // from the accessor; otherwise they come from the explicit environment id, client
        // credentials and region.
        if (PingOneRiskManagementAdapterConfiguration.PingOneEnvironmentField.isConfigured(configuration)) {
            // use PingOne Environment
            this.pingOneEnvironment = PingOneRiskManagementAdapterConfiguration.PingOneEnvironmentField
                    .getPingOneEnvironment(configuration);
            // The same accessor object later serves access tokens in configureRiskService.
            this.pingOneEnvironmentAccessor = new ReflectivePingOneEnvironmentAccessor(this.pingOneEnvironment);
            this.envId = this.pingOneEnvironmentAccessor.getEnvironmentId();
            this.riskPolicySetId = PingOneRiskManagementAdapterConfiguration.PingOneRiskPolicyField
                    .getRiskPolicyId(configuration);
            this.authEndpoint = this.pingOneEnvironmentAccessor.getAuthenticationEndpoint(false);
            this.apiEndpoint = this.pingOneEnvironmentAccessor.getManagementEndpoint();
        } else {
            // use environment credentials
            this.envId = PingOneRiskManagementAdapterConfiguration.EnvIdField.getEnvId(configuration);
            this.clientId = PingOneRiskManagementAdapterConfiguration.ClientIdField.getClientId(configuration);
            this.clientSecret = PingOneRiskManagementAdapterConfiguration.ClientSecretField.getClientSecret(configuration);
            this.riskPolicySetId = PingOneRiskManagementAdapterConfiguration.RiskPolicySetIdField
                    .getRiskPolicySetId(configuration);
            // The region supplies both the token endpoint and the risk API base.
            Region region = PingOneRiskManagementAdapterConfiguration.RegionField.getRegion(configuration);
            this.authEndpoint = region.getAuthEndpoint();
            this.apiEndpoint = region.getApiEndpoint();
        }

        // The remaining settings apply to both setups.
        this.includeDeviceProfile = PingOneRiskManagementAdapterConfiguration.IncludeDeviceProfileField
                .isIncludeDeviceProfile(configuration);
        this.deviceProfilingMethod = PingOneRiskManagementAdapterConfiguration.DeviceProfilingMethodField
                .getDeviceProfilingMethod(configuration);
        this.deviceProfilingTimeout = PingOneRiskManagementAdapterConfiguration.DeviceProfilingTimeoutField
                .getDeviceProfilingTimeout(configuration);
        this.cookieNamePrefix = PingOneRiskManagementAdapterConfiguration.CookieNamePrefixField
                .getCookieNamePrefix(configuration);
        this.failureMode = PingOneRiskManagementAdapterConfiguration.FailureModeField.getFailureMode(configuration);
        this.fallbackValue = PingOneRiskManagementAdapterConfiguration.FallbackValueField
                .getFallbackValue(configuration);
        this.overriddenPolicyIdAttributeName = PingOneRiskManagementAdapterConfiguration.RiskPolicyOverrideField
                .getFieldValue(configuration);
        this.deviceProfilingScript = PingOneRiskManagementAdapterConfiguration.DeviceProfilingScriptField
                .getDeviceProfilingScript(configuration);
        this.requestTimeout = PingOneRiskManagementAdapterConfiguration.RequestTimeoutField
                .getRequestTimeout(configuration);
        this.proxySettings = PingOneRiskManagementAdapterConfiguration.ProxySettingsField
                .getProxySettings(configuration);
        this.proxyHost = PingOneRiskManagementAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
        this.proxyPort = PingOneRiskManagementAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
    }

    private void configureRiskService() {
        // One HTTP client carries the timeout and proxy settings for both token and risk calls,
        // through the shared Executor.
        CloseableHttpClient httpClient = new HttpClientBuilder()
                .setRequestTimeout(requestTimeout)
                .setProxySettings(proxySettings)
                .setProxyHost(proxyHost)
                .setProxyPort(proxyPort)
                .build();
        Executor executor = Executor.newInstance(httpClient);

        // The supplier gets a token from the environment accessor or, in credential mode, from a
        // new TokenApiClient built with the shared executor and client credentials. Runtime
        // exceptions pass through unchanged and any other throwable is wrapped in
        // TokenProviderException. The second TokenService argument is the environment value in
        // environment mode and the client id otherwise.
        TokenService tokenService = new TokenService(() -> {
            try {
                if (this.pingOneEnvironmentAccessor != null) {
                    return this.pingOneEnvironmentAccessor.getAccessToken();
                } else {
                    TokenApiClient tokenApiClient =
                            new TokenApiClient(executor, authEndpoint, envId, clientId, clientSecret);
                    return tokenApiClient.requestToken().getAccessToken();
                }
            }
            catch (Throwable e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException)e;
                }
                throw new TokenProviderException("Error requesting access token", e);
            }
        }, this.pingOneEnvironmentAccessor != null ? this.pingOneEnvironment : this.clientId);
        // The risk client shares the executor and targets the API endpoint for envId.
        RiskApiClient riskApiClient = new RiskApiClient(executor, apiEndpoint, envId);

        // riskPolicySetId is handed over here too, but handleSubmitDeviceProfileRequest also
        // passes the chosen id on each evaluateRisk call.
        riskService = new RiskService(tokenService, riskApiClient, apiResponseMappings, riskPolicySetId);
    }

    private boolean isSubmitDeviceProfileRequest(HttpServletRequest req) {
        // True for an API submission or for a form post from the device profile template.
        return p1RiskManagementAdapterAuthnApiSupport.isSubmitDeviceProfileRequest(req) ||
                PingOneRiskManagementAdapterTemplateSupport.isSubmitDeviceProfileRequest(req);
    }

    private String getStatus() {
        return StateSpec.DEVICE_PROFILE_REQUIRED.getStatus();
    }

    private AuthnAdapterResponse handleStatusRequest(HttpServletRequest req, HttpServletResponse resp, String status, Map<String, Object> inParameters, String riskPolicyId) throws IOException, AuthnAdapterException, AuthnErrorException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);

        boolean isApiRequest = authnApiSupport.isApiRequest(req);

        if (StateSpec.DEVICE_PROFILE_REQUIRED.getStatus().equals(status)) {
            // Without profiling, or when the profile was gathered elsewhere into cookies,
            // evaluation runs at once; only the "Captured by this adapter" setting pauses to
            // collect the profile first.
            if (!includeDeviceProfile) {
                // no profile -> just attempt to evaluate risk
                authnAdapterResponse = handleSubmitDeviceProfileRequest(req, resp, inParameters, riskPolicyId);
            } else if ("Captured by this adapter".equals(deviceProfilingMethod)) {
                // API clients get a device-profile-required response and browsers get the
                // profiling page, both with the timeout; the returned IN_PROGRESS keeps the flow
                // open for the submission that isSubmitDeviceProfileRequest later detects.
                if (isApiRequest) {
                    p1RiskManagementAdapterAuthnApiSupport.writeDeviceProfileRequiredResponse(req, resp, deviceProfilingTimeout);
                } else {
                    PingOneRiskManagementAdapterTemplateSupport.renderDeviceProfileTemplate(req, resp, inParameters, deviceProfilingTimeout);
                }
            } else {
                authnAdapterResponse = handleSubmitDeviceProfileRequest(req, resp, inParameters, riskPolicyId);
            }
        }

        return authnAdapterResponse;
    }

    private AuthnAdapterResponse handleSubmitDeviceProfileRequest(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters, String riskPolicyId) throws AuthnErrorException {
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

        // Decides where the extractor reads a self-captured profile and whether a browser id is
        // generated.
        boolean isApiRequest = authnApiSupport.isApiRequest(req);

        // May throw AuthnErrorException while parsing an API body, which lookupAuthN turns into an
        // error response.
        RiskEvent riskEvent = RiskEventExtractor.extract(req, resp, inParameters, includeDeviceProfile, usesSignalsSdk(),
                deviceProfilingMethod, cookieNamePrefix, optionalUserAttributesMapping, predictorsMapping, isApiRequest);

        LOGGER.log(LogEvent.BEGIN_RISK_EVALUATION, riskEvent.getUsername());

        Map<String, Object> attributeMap = new HashMap<>();

        try {
            // Only TokenServiceException and RiskServiceException are handled below; any other
            // exception leaves this method.
            RiskEvaluation riskEvaluation = riskService.evaluateRisk(riskEvent, riskPolicyId);
            String riskEvaluationId = riskEvaluation.getId();
            // Stored before the result is checked, so feedback can still be sent for an evaluation
            // that returned no level.
            sessionStateSupportWrapper.setAttribute(instanceId + ".riskEvaluationId", riskEvaluationId, req, resp, false);

            // A null level counts as no result and goes to the failure mode; otherwise the value
            // is logged when present.
            if (riskEvaluation.getRiskLevel() != null) {
                String username = riskEvent.getUsername();

                if (StringUtils.isNotBlank(riskEvaluation.getRiskValue())) {
                    LOGGER.log(LogEvent.RISK_EVALUATION_VALUE_INFO, username, riskEvaluation.getRiskLevel(), riskEvaluation.getRiskValue(), riskEvaluation.getId());
                } else {
                    LOGGER.log(LogEvent.RISK_EVALUATION_LEVEL_INFO, username, riskEvaluation.getRiskLevel(), riskEvaluation.getId());
                }

                attributeMap.put(CoreContract.RISK_LEVEL.toString(), riskEvaluation.getRiskLevel());
            } else {
                LOGGER.log(LogEvent.NO_RISK_RESULT, riskEvaluationId, riskEvent.getUsername());

                // Fallback example: with fallbackValue "MEDIUM", RISK_LEVEL, RISK_SCORE and
                // RISK_VALUE all become "MEDIUM" and the step succeeds; any other failure mode
                // returns FAILURE with no attributes.
                if ("Continue with fallback policy decision".equals(failureMode)) {
                    LOGGER.log(LogEvent.USING_FALLBACK, riskEvent.getUsername(), fallbackValue);
                    attributeMap.put(CoreContract.RISK_LEVEL.toString(), fallbackValue);
                    attributeMap.put(CoreContract.RISK_SCORE.toString(), fallbackValue);
                    attributeMap.put(CoreContract.RISK_VALUE.toString(), fallbackValue);

                    authnAdapterResponse.setAttributeMap(attributeMap);
                    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
                    return authnAdapterResponse;
                } else {
                    LOGGER.log(LogEvent.USING_FAILURE, riskEvent.getUsername());
                    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                    return authnAdapterResponse;
                }
            }

            // A null value becomes an empty string so the attribute is always present; the score
            // is put as returned, which can be null.
            String riskValue = riskEvaluation.getRiskValue() != null ? riskEvaluation.getRiskValue() : "";
            attributeMap.put(CoreContract.RISK_VALUE.toString(), riskValue);

            Double riskScore = riskEvaluation.getRiskScore();
            attributeMap.put(CoreContract.RISK_SCORE.toString(), riskScore);

            // Mapped API response fields go in last, so a mapped name equal to a contract key
            // replaces the value set above.
            if (!riskEvaluation.getApiResponseAttributes().isEmpty()) {
                attributeMap.putAll(riskEvaluation.getApiResponseAttributes());
            }

            authnAdapterResponse.setAttributeMap(attributeMap);
            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
        } catch (TokenServiceException | RiskServiceException e) {
            String username = riskEvent.getUsername();
            // The cleaned name is used only in the error message; the fallback handling below
            // matches the no-result branch.
            username = LogCleaner.clean(username);

            LOGGER.log(LogEvent.RISK_EVALUATION_ERROR, username);
            LOGGER.log(LogEvent.RISK_EVALUATION_TRACE, e);

            if ("Continue with fallback policy decision".equals(failureMode)) {
                LOGGER.log(LogEvent.USING_FALLBACK, riskEvent.getUsername(), fallbackValue);
                attributeMap.put(CoreContract.RISK_LEVEL.toString(), fallbackValue);
                attributeMap.put(CoreContract.RISK_SCORE.toString(), fallbackValue);
                attributeMap.put(CoreContract.RISK_VALUE.toString(), fallbackValue);

                authnAdapterResponse.setAttributeMap(attributeMap);
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
            } else {
                LOGGER.log(LogEvent.USING_FAILURE, riskEvent.getUsername());
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            }
        }

        return authnAdapterResponse;
    }

    private AuthnAdapterResponse handleAuthnErrorException(HttpServletRequest req, HttpServletResponse resp, AuthnErrorException e) throws IOException {
        // The error is written to the response first; the status stays IN_PROGRESS because the
        // response already carries the error.
        this.authnApiSupport.writeErrorResponse(req, resp, e.getValidationError());

        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);

        return authnAdapterResponse;
    }

    private boolean usesSignalsSdk() {
        // String match against the configured script choice; it selects the raw string profile
        // path during extraction.
        return "Signals SDK".equals(deviceProfilingScript);
    }

    /**
     * Static helpers that build a RiskEvent from the current request; they read chained
     * attributes, request parameters or cookies and, for cookies, also write to the response.
     */
    private static class RiskEventExtractor {
        public static RiskEvent extract(HttpServletRequest req,
                                        HttpServletResponse resp,
                                        Map<String, Object> inParameters,
                                        boolean includeDeviceProfile,
                                        boolean usesSignalsSdk,
                                        String deviceProfilingMethod,
                                        String cookieNamePrefix,
                                        Map<String, OptionalUserAttribute> optionalUserAttributesMapping,
                                        Map<String, String> predictorsMapping,
                                        boolean isApiRequest) throws AuthnErrorException {
            // Each part is read independently; missing inputs give null or empty fields rather
            // than errors, apart from API body problems that throw AuthnErrorException.
            String ipAddress = getIpAddress(req);
            String username = getUsername(inParameters);
            DeviceProfile deviceProfile = null;
            String signalsSdkDeviceProfile = null;
            // At most one profile form is filled: a raw string for the script option, or a decoded
            // DeviceProfile otherwise; both stay null when profiling is off.
            if (includeDeviceProfile) {
                if (usesSignalsSdk) {
                    signalsSdkDeviceProfile = getSignalsSdkDeviceProfile(req, resp, deviceProfilingMethod, cookieNamePrefix);
                } else {
                    deviceProfile = getDeviceProfile(req, resp, deviceProfilingMethod, cookieNamePrefix);
                }
            }
            String targetResourceId = getTargetResourceId(inParameters);
            String targetResourceName = getTargetResourceName(inParameters);
            String flowType = getFlowType();
            String sessionId = getSessionId(inParameters);
            String sharingType = getSharingType(inParameters);
            String browserId = getBrowserId(req, resp, isApiRequest);
            Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes =
                    getOptionalUserAttributes(inParameters, optionalUserAttributesMapping);
            Map<String, AttributeValue> riskPredictors = getOptionalRiskPredictors(inParameters, predictorsMapping);

            // The SDK and Signals wrappers are always built, holding null data unless the string
            // profile was read.
            return new RiskEvent.Builder()
                    .setIpAddress(ipAddress)
                    .setUsername(username)
                    .setDeviceProfile(deviceProfile)
                    .setSdk(new SDK.Builder()
                            .setSignals(new Signals.Builder()
                                    .setData(signalsSdkDeviceProfile)
                                    .build())
                            .build())
                    .setTargetResourceId(targetResourceId)
                    .setTargetResourceName(targetResourceName)
                    .setFlowType(flowType)
                    .setSessionId(sessionId)
                    .setSharingType(sharingType)
                    .setBrowserId(browserId)
                    .setOptionalUserAttributes(optionalUserAttributes)
                    .setOptionalRiskPredictors(riskPredictors)
                    .build();
        }

        private static String getIpAddress(HttpServletRequest req) {
            // The direct peer address from the servlet container; with a proxy in front, this is
            // the proxy's address.
            return req.getRemoteAddr();
        }

        private static Optional<AttributeValue> getFromChainedAttributes(Map<String, Object> inParameters, String key) {
            // Chained attributes sit in inParameters under a fixed key; when that map is missing
            // or empty, each lookup logs and returns empty, so one request can log this several
            // times.
            Map<String, Object> chainedAttributes =
                    (Map<String, Object>) inParameters.get("com.teltatec.adapter.input.parameter.chained.attributes");
            if (chainedAttributes == null || chainedAttributes.isEmpty()) {
                LOGGER.log(LogEvent.NO_CHAINED_ATTRIBUTES);
                return Optional.empty();
            } else {
                // The raw value is wrapped by AttrValueSupport.make, and a null result becomes an
                // empty Optional.
                return Optional.ofNullable(AttrValueSupport.make(chainedAttributes.get(key)));
            }
        }

        private static String getUsername(Map<String, Object> inParameters) {
            // The value is cast directly, so a non-String value here would throw
            // ClassCastException.
            return (String) inParameters.get("com.teltatec.adapter.input.parameter.userid");
        }

        private static String getOverriddenRiskPolicyId(Map<String, Object> inParameters, String parameterName) {
            String policyId = null;

            Optional<AttributeValue> attributeValue = getFromChainedAttributes(inParameters, parameterName);
            if (attributeValue.isPresent()) {
                // The attribute's getValue result becomes the id; with no match it stays null and
                // lookupAuthN uses the configured policy set.
                policyId = attributeValue.get().getValue();
            }

            return policyId;
        }

        private static DeviceProfile getDeviceProfile(HttpServletRequest req,
                                                      HttpServletResponse resp,
                                                      String deviceProfilingMethod,
                                                      String cookieNamePrefix) throws AuthnErrorException {
            Optional<DeviceProfile> deviceProfile;
            // Self-captured profiles come from the API body or a form parameter; otherwise they
            // come from the prefixed cookies. Absence is logged with an event specific to the
            // source but never fails the request.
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

            // An absent profile is passed on as null to the event builder.
            return deviceProfile.orElse(null);
        }

        private static Optional<DeviceProfile> getDeviceProfile(HttpServletRequest req) throws AuthnErrorException {
            Optional<DeviceProfile> deviceProfile = Optional.empty();
            try {
                // AuthnErrorException from deserializeAsModel is not caught and reaches
                // lookupAuthN; an IOException only leaves the profile absent.
                SubmitDeviceProfile submitDeviceProfile = AuthnApiSupport.getDefault().deserializeAsModel(req, SubmitDeviceProfile.class);
                deviceProfile = Optional.ofNullable(submitDeviceProfile.getDeviceProfile());
            } catch (IOException e) {
                // Keep the device profile absent
            }
            return deviceProfile;
        }

        private static Optional<DeviceProfile> getDeviceProfile(HttpServletRequest req, HttpServletResponse resp, String cookieNamePrefix) {
            // Reading the cookies also expires them, so a later request finds no profile there.
            String base64EncodedDeviceProfile = getCookieValue(req, resp, cookieNamePrefix);
            return getDeviceProfile(base64EncodedDeviceProfile);
        }

        private static Optional<DeviceProfile> getDeviceProfile(String base64EncodedDeviceProfile) {
            Optional<DeviceProfile> deviceProfile = Optional.empty();
            // A missing value is the normal case when no profile was sent.
            if (base64EncodedDeviceProfile == null) {
                return deviceProfile;
            }
            try {
                // The Base64 text is decoded, turned into a string with the platform default
                // charset, then mapped to DeviceProfile as JSON; an IOException from the mapper
                // leaves the profile absent.
                String rawDeviceProfile = new String(Base64.decodeBase64(base64EncodedDeviceProfile));
                deviceProfile = Optional.of(ObjectMappers.getDefault().readValue(rawDeviceProfile, DeviceProfile.class));
            } catch (IOException e) {
                // Keep the device profile absent
            }
            return deviceProfile;
        }

        private static String getSignalsSdkDeviceProfile(HttpServletRequest req,
                                                         HttpServletResponse resp,
                                                         String deviceProfilingMethod,
                                                         String cookieNamePrefix) throws AuthnErrorException {
            Optional<String> deviceProfile;
            // Same source choice as getDeviceProfile, but the value is kept as a raw string with
            // no decoding.
            if ("Captured by this adapter".equals(deviceProfilingMethod)) {
                if (AuthnApiSupport.getDefault().isApiRequest(req)) {
                    deviceProfile = getSignalsSdkDeviceProfile(req);
                    if (!deviceProfile.isPresent()) {
                        LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_THIS_ADPT_AUTHN_API);
                    }
                } else {
                    String deviceProfileValue = req.getParameter("pingone.risk.device.profile");
                    deviceProfile = Optional.ofNullable(deviceProfileValue);
                    if (!deviceProfile.isPresent()) {
                        LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_THIS_ADPT);
                    }
                }
            } else {
                deviceProfile = getSignalsSdkDeviceProfile(req, resp, cookieNamePrefix);
                if (!deviceProfile.isPresent()) {
                    LOGGER.log(LogEvent.DEVICE_PROFILE_ERROR_PREV_ADPT);
                }
            }

            return deviceProfile.orElse(null);
        }

        private static Optional<String> getSignalsSdkDeviceProfile(HttpServletRequest req) throws AuthnErrorException {
            Optional<String> deviceProfile = Optional.empty();
            try {
                SubmitDeviceProfile submitDeviceProfile = AuthnApiSupport.getDefault().deserializeAsModel(req, SubmitDeviceProfile.class);
                // Reads the string field of the same SubmitDeviceProfile body that the object
                // profile uses.
                deviceProfile = Optional.ofNullable(submitDeviceProfile.getSignalsSdkDeviceProfile());
            } catch (IOException e) {
                // Keep the device profile absent
            }
            return deviceProfile;
        }

        private static Optional<String> getSignalsSdkDeviceProfile(HttpServletRequest req, HttpServletResponse resp, String cookieNamePrefix) {
            String deviceProfileValue = getCookieValue(req, resp, cookieNamePrefix);
            return Optional.ofNullable(deviceProfileValue);
        }

        private static String getCookieValue(HttpServletRequest req, HttpServletResponse resp, String cookieNamePrefix) {
            Cookie[] cookies = req.getCookies();
            if (cookies == null) {
                return null;
            }

            // ChunkUtil rebuilds the value from the cookie array using the prefix; the expiry
            // below runs afterwards, so the value is taken first.
            String cookieValue = ChunkUtil.unchunkFromCookies(cookies, cookieNamePrefix);
            // Expire the cookies that carried the device profile
            Arrays.stream(cookies)
                    .filter(cookie -> cookie.getName().startsWith(cookieNamePrefix))
                    .forEach(cookie -> {
                        // An empty value with max age 0 asks the browser to delete the cookie, and
                        // the deletion only applies to a cookie stored under the path "/".
                        cookie.setValue("");
                        cookie.setPath("/");
                        cookie.setMaxAge(0);
                        resp.addCookie(cookie);
                    });
            return cookieValue;
        }

        private static String getTargetResourceId(Map<String, Object> inParameters) {
            // The default is an empty string, not null.
            String targetResourceId = "";

            String partnerEntityId = (String) inParameters.get(
                    "com.teltatec.adapter.input.parameter.partner.entityid");
            String spAdapterId = (String) inParameters.get(
                    "com.teltatec.adapter.input.parameter.sp.adapter.id");
            String oauthClientId = (String) inParameters.get(
                    "com.teltatec.adapter.input.parameter.oauth.client.id");

            // The first non-blank value wins, in the order partner entity id, sp.adapter.id, OAuth
            // client id; for example a partner id of "  " and an sp.adapter.id of "adp1" give
            // "adp1".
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
            // Fixed to the AUTHENTICATION name; this extractor builds no other flow type.
            return FlowType.AUTHENTICATION.name();
        }

        private static String getSessionId(Map<String, Object> inParameters) {
            // The host's tracking id is sent as the event's session id.
            return (String) inParameters.get(
                    "com.teltatec.adapter.input.parameter.tracking.id");
        }

        private static String getSharingType(Map<String, Object> inParameters) {
            return (String) inParameters.get("com.teltatec.adapter.input.parameter.device.sharing.type");
        }

        private static String getBrowserId(HttpServletRequest req, HttpServletResponse resp, boolean isApiRequest) {
            // Reuses the first cookie whose name matches ignoring case, and returns its value
            // unchanged.
            Cookie[] cookies = req.getCookies();
            Cookie browserIdCookie = null;
            if (cookies != null) {
                browserIdCookie = Arrays.stream(cookies)
                        .filter(cookie -> cookie.getName().equalsIgnoreCase(BROWSER_ID_COOKIE_NAME))
                        .findFirst()
                        .orElse(null);
            }

            String browserId = null;
            // Without a cookie, browser requests get a new random UUID while API requests get no
            // id, so their event carries null; in both cases a cookie is added to the response.
            if (browserIdCookie == null) {
                if (!isApiRequest) {
                    browserId = UUID.randomUUID().toString();
                }
                browserIdCookie = new Cookie(BROWSER_ID_COOKIE_NAME, browserId);
                browserIdCookie.setMaxAge(31557600); // 365.25 days in seconds
                browserIdCookie.setPath("/");
                // HttpOnly keeps the cookie from page scripts and Secure restricts it to HTTPS
                // connections.
                browserIdCookie.setHttpOnly(true);
                browserIdCookie.setSecure(true);
                resp.addCookie(browserIdCookie);
            } else {
                browserId = browserIdCookie.getValue();
            }

            return browserId;
        }

        private static Map<OptionalUserAttribute, AttributeValue> getOptionalUserAttributes(Map<String, Object> inParameters,
                                                                                            Map<String, OptionalUserAttribute> optionalUserAttributesMapping) {
            // The EnumMap keeps one value per user attribute; if two chained names map to the same
            // attribute, the one seen later in iteration wins.
            Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes = new EnumMap<>(OptionalUserAttribute.class);
            for (Map.Entry<String, OptionalUserAttribute> mapping : optionalUserAttributesMapping.entrySet()) {
                Optional<AttributeValue> optionalAttributeValue = getFromChainedAttributes(inParameters, mapping.getKey());
                if (optionalAttributeValue.isPresent()) {
                    AttributeValue attributeValue = optionalAttributeValue.get();
                    optionalUserAttributes.put(mapping.getValue(), attributeValue);
                } else {
                    // A missing attribute is logged with its target and source name and left out
                    // of the map.
                    LOGGER.log(LogEvent.MISSING_OPTIONAL_USER_ATTRIBUTE, mapping.getValue().getValue(), mapping.getKey());
                }
            }
            return optionalUserAttributes;
        }

        private static Map<String, AttributeValue> getOptionalRiskPredictors(Map<String, Object> inParameters,
                                                                             Map<String, String> mapping) {
            Map<String, AttributeValue> optionalRiskPredictors = new HashMap<>();
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                Optional<AttributeValue> optionalAttributeValue = getFromChainedAttributes(inParameters, entry.getKey());
                if (optionalAttributeValue.isPresent()) {
                    AttributeValue attributeValue = optionalAttributeValue.get();
                    // The configured predictor name passes through getValueAfterEvent to form the
                    // event key; missing predictors are skipped without logging.
                    optionalRiskPredictors.put(PredictorAttributeMappingUtil.getValueAfterEvent(entry.getValue()), attributeValue);
                }
            }
            return optionalRiskPredictors;
        }
    }

    // endregion
}

/*
 * Checks an authenticating user against a remote verification API and returns the policy decision
 * it gives as an adapter attribute, keyed by a device-profiling session UUID. configure copies
 * settings into fields and builds one HTTP client that the token client and the API client share.
 * lookupAuthN first renders a profiling page or an API status response carrying a UUID held in
 * session state. On the continue step it reads that UUID back from the session or from a cookie
 * and calls verify. When trust updating is on and verify returns a fuzzy device id, user,
 * transaction, device, sharing-type and app values are kept in session state so
 * onTransactionComplete can send a trust-device call if the decision was an obligation. A failed
 * verify call either fails authentication or substitutes a configured fallback decision.
 */
package com.teltatec.adapters.iddataweb;

import com.teltatec.adapters.iddataweb.adapter.support.Error;
import com.teltatec.adapters.iddataweb.api.client.IdwApiClient;
import com.teltatec.adapters.iddataweb.api.client.IdwApiClientImpl;
import com.teltatec.adapters.iddataweb.api.client.IdwTokenClient;
import com.teltatec.adapters.iddataweb.api.client.IdwTokenClientImpl;
import com.teltatec.adapters.iddataweb.api.model.ApSessionIdAttribute;
import com.teltatec.adapters.iddataweb.api.model.AxnAttributeType;
import com.teltatec.adapters.iddataweb.api.model.AxnSubComponent;
import com.teltatec.adapters.iddataweb.api.model.FuzzyDeviceIdAttribute;
import com.teltatec.adapters.iddataweb.api.model.TrustDeviceResponse;
import com.teltatec.adapters.iddataweb.api.model.UserAttribute;
import com.teltatec.adapters.iddataweb.api.model.VerifyResponse;
import com.teltatec.adapters.iddataweb.authn.api.IdwAdapterAuthnApiSupport;
import com.teltatec.adapters.iddataweb.authn.api.state.StateSpec;
import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration;
import com.teltatec.adapters.iddataweb.configuration.IdwAttribute;
import com.teltatec.adapters.iddataweb.configuration.PolicyDecision;
import com.teltatec.adapters.iovation.exception.AdptLoggerException;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.adapters.iddataweb.exception.TrustDeviceRequestException;
import com.teltatec.adapters.iddataweb.exception.VerifyRequestException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.text.StringSubstitutor;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.util.CookieUtil;
import com.teltatec.adapters.iddataweb.util.HttpClientBuilder;
import com.teltatec.adapters.iddataweb.util.InParametersUtil;
import com.teltatec.adapters.iddataweb.util.LogCleaner;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;
import com.teltatec.adapters.iddataweb.util.OptionalAttributesUtil;
import com.teltatec.adapters.iddataweb.util.OptionalAxnAttributeUtil;
import com.teltatec.adapters.iddataweb.util.SessionStateSupportWrapper;
import com.teltatec.adapters.iddataweb.util.TokenUtil;
import com.teltatec.adapters.iddataweb.util.UrlUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.DeviceSharingType;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;
import com.teltatec.sdk.locale.LanguagePackMessages;
import com.teltatec.sdk.locale.LocaleUtil;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.util.log.AttributeMap;

/**
 * Instance fields hold configuration and the two API clients, set by configure or by the injecting
 * constructor. Per-user values live only in session state, under the keys declared below.
 */
public class IDDataWebIdpAdapter implements IdpAuthenticationAdapterV2, TransactionAwareAuthenticationAdapter, AuthnApiPlugin {

  private static final String PRODUCT_CODE = "IDDW";
  private static final String ADAPTER_VERSION = "1.2";
  private static final String ADAPTER_NAME = "ID DataWeb IdP Adapter " + ADAPTER_VERSION;

  private static final IdwLogger IDW_LOGGER;

  static {
    // The logger configuration must be built before IdwLogger is created, because the IdwLogger
    // constructor reads LoggerConfiguration.getInstance(). This block therefore precedes the
    // assignment that follows.
    new LoggerConfiguration.LoggerConfigurationBuilder(PRODUCT_CODE).build();
    IDW_LOGGER = new IdwLogger();
  }

  /**
   * The SDK default only tells whether a request is an API request. The adapter-specific support
   * object handles validation, continue detection and response writing, and the injecting
   * constructor can replace it.
   */
  private final AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();
  private IdwAdapterAuthnApiSupport idwAdapterAuthnApiSupport = new IdwAdapterAuthnApiSupport();
  private final SessionStateSupportWrapper sessionStateSupportWrapper;
  /**
   * Each session key is prefixed with the simple class name, so this one is
   * "IDDataWebIdpAdapter.USER_ID". The five keys are written together in
   * handleContinueAuthenticationRequest and read together in onTransactionComplete.
   */
  private static final String USER_ID_KEY = IDDataWebIdpAdapter.class.getSimpleName() + ".USER_ID";
  private static final String TRANSACTION_ID_KEY = IDDataWebIdpAdapter.class.getSimpleName() + ".TRANSACTION_ID";
  private static final String FUZZY_DEVICE_ID_KEY = IDDataWebIdpAdapter.class.getSimpleName() + ".FUZZY_DEVICE_ID";
  private static final String DEVICE_SHARING_TYPE_KEY = IDDataWebIdpAdapter.class.getSimpleName() + ".DEVICE_SHARING_TYPE";
  private static final String APP_ID_KEY = IDDataWebIdpAdapter.class.getSimpleName() + ".APP_ID";

  // config field values
  private List<Map.Entry<String, Map.Entry<AxnAttributeType, AxnSubComponent>>> optionalAxnAttributes;
  /**
   * Maps configured attribute names to locations in the verify JSON. When it is empty, no lookup
   * in the response is made.
   */
  private Map<String, String> optionalIdwAttributes;
  private String clientId;
  private String clientSecret;
  private String apiKey;
  private String idwBaseUrl;
  /**
   * Compared with the literal "Captured by this adapter". Any other value means the UUID is
   * expected in the cookie named by cookieName.
   */
  private String deviceProfilingMethod;
  private String deviceProfilingScriptUrl;
  /**
   * Passed unchanged both to the rendered template and to the API device-profile response.
   */
  private int deviceProfilingTimeout;
  private String cookieName;
  /**
   * Gates two steps: storing trust data in session after verify, and sending the trust-device call
   * when the transaction completes.
   */
  private boolean updateDeviceTrust;
  private boolean updateDeviceTrustPerUser;
  /**
   * Only the literal "Continue with fallback policy decision" turns a failed verify into SUCCESS
   * with fallbackValue. Any other value yields FAILURE.
   */
  private String failureMode;
  private String fallbackValue;
  private String tokenEndpoint;
  private String verifyEndpoint;
  private String trustDeviceEndpoint;
  /**
   * Derived, not read from configuration. It is true whenever the verify endpoint string contains
   * "flat" anywhere, and it is passed on each verify call.
   */
  private boolean useFlatVerifyEndpoint;
  private int readTimeout;
  private int connectionTimeout;
  private String proxySettings;
  private String proxyHost;
  private int proxyPort;
  private boolean verifyHttpsHostname;

  /*
  Records whether TextFieldDescriptor offers the setDefaultForLegacyConfig method.
  */
  private static boolean isSetDefaultForLegacyConfigMethodPresent = false;

  static {
    // getMethods covers public methods, including inherited ones. The match is by name only,
    // whatever the parameters, and the scan runs once when the class loads.
    Method[] methods = TextFieldDescriptor.class.getMethods();
    for (Method m: methods) {
      if ("setDefaultForLegacyConfig".equals(m.getName())) {
        isSetDefaultForLegacyConfigMethodPresent = true;
        break;
      }
    }
  }

  /**
   * Both clients stay null until configure or the injecting constructor runs. Verify and
   * trust-device calls depend on them.
   */
  private IdwTokenClient idwTokenClient;
  private IdwApiClient idwApiClient;

  /**
   * Constructor used by PingFederate runtime.
   */
  public IDDataWebIdpAdapter() {
    // Only session support is set here. The runtime must call configure before lookupAuthN, or the
    // configuration fields and clients are still unset.
    this.sessionStateSupportWrapper = new SessionStateSupportWrapper(new SessionStateSupport());
  }

  /**
   * Constructor with injected collaborators.
   *
   * @param configuration adapter configuration
   * @param idwTokenClient token client
   * @param idwApiClient API client
   * @param idwAdapterAuthnApiSupport to assist with API requests
   * @param sessionStateSupportWrapper to assist with reading/writing session state
   */
  public IDDataWebIdpAdapter(Configuration configuration, IdwTokenClient idwTokenClient, IdwApiClient idwApiClient, IdwAdapterAuthnApiSupport idwAdapterAuthnApiSupport, SessionStateSupportWrapper sessionStateSupportWrapper) {
    // Reads configuration into fields but builds no HTTP client. The supplied token and API
    // clients are used as given, and configureInternalState touches neither of them, so assigning
    // them afterwards is enough.
    configureInternalState(configuration);
    this.idwTokenClient = idwTokenClient;
    this.idwApiClient = idwApiClient;
    this.idwAdapterAuthnApiSupport = idwAdapterAuthnApiSupport;
    this.sessionStateSupportWrapper = sessionStateSupportWrapper;
  }

  /**
   * Used by PingFederate runtime.
   *
   * {@inheritDoc}
   */
  @Override
  public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
    // The contract is the set of every IdwAttribute value, so policy-decision and
    // optional-attribute names must be among them to be fulfilled.
    return new IdpAuthnAdapterDescriptor(
            this,
            ADAPTER_NAME,
            getContract(),
            true,
            IdwAdapterConfiguration.makeAdapterConfigurationGuiDescription(),
            false
    );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void configure(Configuration configuration) {

    // Must run first, because the builders below read the timeout, proxy, credential and endpoint
    // fields it sets.
    configureInternalState(configuration);

    // Create the HTTP client instance
    CloseableHttpClient closeableHttpClient = new HttpClientBuilder()
      .setReadTimeout(this.readTimeout)
      .setConnectionTimeout(this.connectionTimeout)
      .setProxySettings(this.proxySettings)
      .setProxyHost(this.proxyHost)
      .setProxyPort(this.proxyPort)
      .setVerifyHttpsHostname(this.verifyHttpsHostname)
      .build();

    // The trimmed copy shadows the field and goes to both clients. The field keeps the value as
    // configured.
    String idwBaseUrl = UrlUtil.trimTrailingSlash(this.idwBaseUrl);

    // Create the token client instance
    this.idwTokenClient = new IdwTokenClientImpl.Builder()
            .setCloseableHttpClient(closeableHttpClient)
            .setClientId(this.clientId)
            .setClientSecret(this.clientSecret)
            .setIdwBaseUrl(idwBaseUrl)
            .setTokenEndpoint(this.tokenEndpoint)
            .build();

    // Create the ID DataWeb API client instance
    this.idwApiClient = new IdwApiClientImpl.Builder()
            .setCloseableHttpClient(closeableHttpClient)
            .setObjectMapper(ObjectMapperUtil.getObjectMapper())
            .setApiKey(this.apiKey)
            .setIdwBaseUrl(idwBaseUrl)
            .setVerifyEndpoint(this.verifyEndpoint)
            .setTrustDeviceEndpoint(this.trustDeviceEndpoint)
            .build();
  }

  /**
   * Used by PingFederate runtime.
   *
   * {@inheritDoc}
   */
  @Override
  public AuthnAdapterResponse lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Map<String, Object> inParameters) throws AuthnAdapterException, IOException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

    // Always the device-profile-required status, because getStatus returns nothing else.
    String status = getStatus();

    // Only non-GET API requests are validated against the current status. An invalid post stops
    // here as IN_PROGRESS, before any UUID or verify handling.
    if (authnApiSupport.isApiRequest(httpServletRequest) && !"GET".equals(httpServletRequest.getMethod())) {
      if (!idwAdapterAuthnApiSupport.isValidAuthnApiPost(httpServletRequest, httpServletResponse, status)) {
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
        return authnAdapterResponse;
      }
    }

    // A request is a continue either when the support object says so or when it carries a
    // non-blank pf.iwd.uuid parameter. Everything else starts the profiling step.
    if (isContinueAuthenticationRequest(httpServletRequest)) {
      authnAdapterResponse = handleContinueAuthenticationRequest(httpServletRequest, httpServletResponse, inParameters);
    } else {
      authnAdapterResponse = handleStatusRequest(httpServletRequest, httpServletResponse, inParameters, status);
    }

    return authnAdapterResponse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath) throws AuthnAdapterException, IOException {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp, String resumePath) throws AuthnAdapterException, IOException {
    // Keeps no logout state of its own and reports success without reading the identifiers.
    return true;
  }

  /**
   * Used by PingFederate runtime.
   *
   * {@inheritDoc}
   */
  @Override
  public Map<String, Object> getAdapterInfo() {
    return null;
  }

  /**
   * Used by PingFederate runtime.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean isDeferAuthenticationSessionRegistration() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onTransactionComplete(HttpServletRequest req, HttpServletResponse res, Map<String, Object> authnIdentifiers, AttributeMap attributeMap) {
    // Reads the decision from the identifiers under the same key that
    // handleContinueAuthenticationRequest fills. Only the obligation value leads on to a trust
    // update.
    String policyDecision = (String) authnIdentifiers.get(IdwAttribute.POLICY_DECISION.getValue());
    boolean isObligation = PolicyDecision.OBLIGATION.getValue().equals(policyDecision);

    if (updateDeviceTrust && isObligation) {
      String userId = (String) sessionStateSupportWrapper.getAttribute(USER_ID_KEY, req, res);
      String txnId = (String) sessionStateSupportWrapper.getAttribute(TRANSACTION_ID_KEY, req, res);
      String fuzzyDeviceId = (String) sessionStateSupportWrapper.getAttribute(FUZZY_DEVICE_ID_KEY, req, res);
      DeviceSharingType deviceSharingType = (DeviceSharingType) sessionStateSupportWrapper.getAttribute(DEVICE_SHARING_TYPE_KEY, req, res);
      String appId = (String) sessionStateSupportWrapper.getAttribute(APP_ID_KEY, req, res);

      // Worked case: with per-user updates on and a SHARED or null sharing type this is false, so
      // the else branch logs a failure even though every session value is present.
      boolean sendPerUserUpdate = shouldUpdateDeviceTrustPerUser(deviceSharingType);

      // The app id may be blank, but user, device and transaction ids may not. In the else branch
      // nothing is removed, so the stored values stay in the session.
      if (StringUtils.isNotBlank(userId) &&
              StringUtils.isNotBlank(fuzzyDeviceId) &&
              StringUtils.isNotBlank(txnId) && sendPerUserUpdate) {
        // Removal happens before the remote call, so a failed call leaves no stored values behind
        // to be sent again.
        sessionStateSupportWrapper.removeAttribute(USER_ID_KEY, req, res);
        sessionStateSupportWrapper.removeAttribute(TRANSACTION_ID_KEY, req, res);
        sessionStateSupportWrapper.removeAttribute(FUZZY_DEVICE_ID_KEY, req, res);
        sessionStateSupportWrapper.removeAttribute(DEVICE_SHARING_TYPE_KEY, req, res);
        sessionStateSupportWrapper.removeAttribute(APP_ID_KEY, req, res);

        try {
          // A token is obtained through TokenUtil for each trust call. The fuzzy device id is sent
          // as the only user attribute.
          String token = TokenUtil.getToken(clientId, idwTokenClient);
          List<UserAttribute> userAttributes = Collections.singletonList(new FuzzyDeviceIdAttribute(fuzzyDeviceId));
          TrustDeviceResponse trustDeviceResponse = idwApiClient.trustDevice(token, txnId, userId, appId, userAttributes);
          // Only the exact status "success" counts. Any other status is logged as a failed update,
          // with no exception attached.
          if ("success".equals(trustDeviceResponse.getStatus())) {
            IDW_LOGGER.debug("Device trust updated for user " + userId + " with fuzzyDeviceId " + fuzzyDeviceId + " and transactionID " + txnId + ".");
          } else {
            IDW_LOGGER.logCantUpdateDeviceTrust(fuzzyDeviceId);
          }
        } catch (ApiException | MissingJsonPropertyException | TrustDeviceRequestException e) {
          // A socket timeout wrapped in ApiException adds a warning that suggests a longer
          // timeout, and the generic error is logged as well.
          if (e instanceof ApiException && e.getCause() instanceof SocketTimeoutException) {
            IDW_LOGGER.logSocketTimeout();
          }

          IDW_LOGGER.logCantUpdateDeviceTrust(fuzzyDeviceId, e);
        }
      } else {
        // The fuzzy device id may be null here, since this branch also covers missing session
        // values. A fallback decision that equals the obligation value ends here, because no
        // device id was ever stored for it.
        IDW_LOGGER.logCantUpdateDeviceTrust(fuzzyDeviceId);
        IDW_LOGGER.debug(Error.NO_SESSION_ATTRIBUTES.getExceptionMessage());
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PluginApiSpec getApiSpec() {
    // The state specs are supplied statically by the support class, and the adapter holds no state
    // of its own for them.
    List<AuthnStateSpec<?>> authnStateSpecs = IdwAdapterAuthnApiSupport.getAuthnStateSpecs();
    return new PluginApiSpec(authnStateSpecs);
  }

  private Set<String> getContract() {
    return Arrays.stream(IdwAttribute.values())
            .map(IdwAttribute::getValue)
            .collect(Collectors.toSet());
  }

  /**
   * Fields are set in the order shown. useFlatVerifyEndpoint needs the verify endpoint already
   * read and non-null, since contains is called on it.
   */
  private void configureInternalState(Configuration configuration) {
    this.optionalAxnAttributes = IdwAdapterConfiguration.OptionalAxnAttributesTable.getOptionalAxnAttributes(configuration);
    this.optionalIdwAttributes = IdwAdapterConfiguration.OptionalIdwAttributesTable.getOptionalIdwAttributes(configuration);
    this.clientId = IdwAdapterConfiguration.ClientIDField.getClientID(configuration);
    this.clientSecret = IdwAdapterConfiguration.ClientSecretField.getClientSecret(configuration);
    this.apiKey = IdwAdapterConfiguration.ApiKeyField.getApiKey(configuration);
    this.idwBaseUrl = IdwAdapterConfiguration.IdwBaseUrlField.getIdwBaseUrl(configuration);
    this.deviceProfilingMethod = IdwAdapterConfiguration.DeviceProfilingMethodField.getDeviceProfilingMethod(configuration);
    this.deviceProfilingScriptUrl = IdwAdapterConfiguration.DeviceProfilingScriptUrlField.getDeviceProfilingScriptUrl(configuration);
    this.deviceProfilingTimeout = IdwAdapterConfiguration.DeviceProfilingTimeoutField.getDeviceProfilingTimeout(configuration);
    this.cookieName = IdwAdapterConfiguration.CookieNameField.getCookieName(configuration);
    this.updateDeviceTrust = IdwAdapterConfiguration.UpdateDeviceTrustField.isUpdateDeviceTrust(configuration);
    this.updateDeviceTrustPerUser = IdwAdapterConfiguration.UpdateDeviceTrustPerUserField.isUpdateDevicePerUserTrust(configuration);
    this.failureMode = IdwAdapterConfiguration.FailureModeField.getFailureMode(configuration);
    this.fallbackValue = IdwAdapterConfiguration.FallbackValueField.getFallbackValue(configuration);
    this.tokenEndpoint = IdwAdapterConfiguration.TokenEndpointField.getTokenEndpoint(configuration);
    this.verifyEndpoint = IdwAdapterConfiguration.VerifyEndpointField.getVerifyEndpoint(configuration);
    this.useFlatVerifyEndpoint = this.verifyEndpoint.contains("flat");
    this.trustDeviceEndpoint = IdwAdapterConfiguration.TrustDeviceEndpointField.getTrustDeviceEndpoint(configuration);
    this.readTimeout = IdwAdapterConfiguration.ReadTimeoutField.getReadTimeout(configuration);
    this.connectionTimeout = IdwAdapterConfiguration.ConnectionTimeoutField.getConnectionTimeout(configuration);
    this.proxySettings = IdwAdapterConfiguration.ProxySettingsRadioGroupField.getProxySettings(configuration);
    this.proxyHost = IdwAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
    this.proxyPort = IdwAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
    this.verifyHttpsHostname = IdwAdapterConfiguration.VerifyHttpsHostnameField.isVerifyHttpsHostnameField(configuration);
  }

  private AuthnAdapterResponse handleStatusRequest(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters, String status) throws IOException, AuthnAdapterException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
    boolean isApiRequest = authnApiSupport.isApiRequest(req);

    // Called only with getStatus(), so this test always passes from lookupAuthN. The response
    // stays IN_PROGRESS unless the else branch delegates.
    if (StateSpec.DEVICE_PROFILE_REQUIRED.getStatus().equals(status)) {
      // Browser requests get the HTML form. API requests fall through and get a JSON-style
      // response built by the support object.
      if ("Captured by this adapter".equals(deviceProfilingMethod)) {
        if (!isApiRequest) {
          renderForm(req, resp, inParameters);

          authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
          return authnAdapterResponse;
        }

        // An existing session UUID is reused rather than replaced, so repeated API status calls
        // hand out the same id until a continue removes it.
        String uuid = (String) sessionStateSupportWrapper.getAttribute("pf.iwd.uuid", req, resp);
        if (StringUtils.isBlank(uuid)) {
          uuid = UUID.randomUUID().toString();
          sessionStateSupportWrapper.setAttribute("pf.iwd.uuid", uuid, req, resp, false);
        }

        // StringSubstitutor replaces the ${sessionId} placeholder. For example, "…?s=${sessionId}"
        // becomes "…?s=" followed by the UUID, and a URL without the placeholder is left
        // unchanged.
        Map<String, String> valuesMap = Collections.singletonMap("sessionId", uuid);
        StringSubstitutor stringSubstitutor = new StringSubstitutor(valuesMap);
        String deviceProfilingScriptUrl = stringSubstitutor.replace(this.deviceProfilingScriptUrl);

        idwAdapterAuthnApiSupport.writeDeviceProfileRequiredResponse(req, resp, deviceProfilingScriptUrl, deviceProfilingTimeout);
      } else {
        // Device profiling is not captured here, so proceed straight to verification
        authnAdapterResponse = handleContinueAuthenticationRequest(req, resp, inParameters);
      }
    }

    // IN_PROGRESS on every path except the delegated one, which can return SUCCESS or FAILURE.
    return authnAdapterResponse;
  }

  /**
   * Resolves the profiling UUID, calls verify with it, and builds the attribute map. Attributes
   * are returned only when the final status is SUCCESS.
   */
  private AuthnAdapterResponse handleContinueAuthenticationRequest(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

    String userId = (String) inParameters.get("com.teltatec.adapter.input.parameter.userid");
    String deviceSharingType = (String) inParameters.get("com.teltatec.adapter.input.parameter.device.sharing.type");
    String appId = InParametersUtil.getApplicationName(inParameters);

    // Fails at once, with no remote call, when the user id is null, empty or whitespace.
    if (StringUtils.isBlank(userId)) {
      IDW_LOGGER.logNoUserId();
      authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      return authnAdapterResponse;
    }

    String uuid;

    // An API continue takes the UUID straight from the session. The value is removed afterwards,
    // so a second continue finds no stored value.
    if (idwAdapterAuthnApiSupport.isContinueAuthenticationRequest(req)) {
      uuid = (String) sessionStateSupportWrapper.getAttribute("pf.iwd.uuid", req, resp);

      // Clean up the value from the session
      sessionStateSupportWrapper.removeAttribute("pf.iwd.uuid", req, resp);
    } else if ("Captured by this adapter".equals(deviceProfilingMethod)) {
      uuid = (String) sessionStateSupportWrapper.getAttribute("pf.iwd.uuid", req, resp);

      // Clean up the value from the session
      sessionStateSupportWrapper.removeAttribute("pf.iwd.uuid", req, resp);

      // The session value is removed before the comparison, so each UUID serves one attempt only.
      // A blank session value or a posted pf.iwd.uuid that differs from it fails authentication.
      if (StringUtils.isBlank(uuid) || !uuid.equals(req.getParameter("pf.iwd.uuid"))) {
        IDW_LOGGER.logNoUuid();
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        return authnAdapterResponse;
      }
    } else {
      // The cookie is looked up by the configured name and erased after it is read, so it cannot
      // be used again.
      Cookie uuidCookie = CookieUtil.getCookie(req, cookieName);
      if (uuidCookie == null) {
        IDW_LOGGER.logNoUuid();
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        return authnAdapterResponse;
      }

      uuid = uuidCookie.getValue();

      CookieUtil.eraseCookie(req, resp, cookieName);
    }

    // Both values pass through LogCleaner before being written at trace level.
    IDW_LOGGER.getLogger().trace("The uuid for user '" + LogCleaner.clean(userId) +
            "' was '" + LogCleaner.clean(uuid) + "'.");

    String policyDecision;
    Map<String, Object> attributeMap = new HashMap<>();

    try {
      // The session-id attribute is always first in the list. Optional attributes are appended
      // after it.
      String token = TokenUtil.getToken(clientId, idwTokenClient);
      List<UserAttribute> userAttributes = new ArrayList<>();
      userAttributes.add(new ApSessionIdAttribute(uuid));

      // When optional mappings are configured but no chained attributes arrive, only a warning is
      // logged, and verify still runs with the session id alone.
      if (!optionalAxnAttributes.isEmpty()) {
        Map<String, Object> chainedAttributes = (Map<String, Object>)inParameters.get("com.teltatec.adapter.input.parameter.chained.attributes");
        if (chainedAttributes == null || chainedAttributes.isEmpty()) {
          IDW_LOGGER.logNoChainedAttributes();
        }
        else {
          userAttributes.addAll(OptionalAxnAttributeUtil.getOptionalUserAttributes(chainedAttributes, optionalAxnAttributes));
        }
      }

      // Any of the three caught exception types leads to the fallback handling below. Other
      // runtime exceptions propagate out of the method.
      VerifyResponse verifyResponse = idwApiClient.verify(token, userId, appId, userAttributes, useFlatVerifyEndpoint);
      policyDecision = verifyResponse.getPolicyDecision();
      String txnId = verifyResponse.getTransactionId();
      IDW_LOGGER.logPolicyDecision(userId, policyDecision, txnId);

      attributeMap.put(IdwAttribute.POLICY_DECISION.getValue(), policyDecision);

      // putAll runs after the policy decision is stored, so a configured name equal to the
      // decision key replaces the remote decision.
      if (!this.optionalIdwAttributes.isEmpty()) {
        Map<String, Object> optionalIdwAttributes = OptionalAttributesUtil.retrieve(this.optionalIdwAttributes, verifyResponse.getJson());
        attributeMap.putAll(optionalIdwAttributes);
      }

      // All five values are stored only when a fuzzy device id came back. Otherwise
      // onTransactionComplete finds none and logs a failure.
      if (this.updateDeviceTrust) {
        String fuzzyDeviceId = verifyResponse.getFuzzyDeviceId();
        if (StringUtils.isNotBlank(fuzzyDeviceId)) {
          sessionStateSupportWrapper.setAttribute(USER_ID_KEY, userId, req, resp, false);
          sessionStateSupportWrapper.setAttribute(TRANSACTION_ID_KEY, txnId, req, resp, false);
          sessionStateSupportWrapper.setAttribute(FUZZY_DEVICE_ID_KEY, fuzzyDeviceId, req, resp, false);
          // No sharing type in the input parameters is stored as null. An unknown name throws, and
          // that exception is not one of those caught below.
          DeviceSharingType dst = deviceSharingType == null ? null : DeviceSharingType.valueOf(deviceSharingType);
          // Stored as the enum itself, or null, which is what the cast in onTransactionComplete
          // expects.
          sessionStateSupportWrapper.setAttribute(DEVICE_SHARING_TYPE_KEY, dst, req, resp, false);
          sessionStateSupportWrapper.setAttribute(APP_ID_KEY, appId, req, resp, false);
        } else {
          IDW_LOGGER.debug("Unable to update device trust for transaction + " + txnId + ": no fuzzy device ID was returned in the response from ID DataWeb.");
        }
      }

      authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
    }
    catch (ApiException | MissingJsonPropertyException | VerifyRequestException e) {
      // Covers token, verify and JSON-property errors. A socket timeout gets an extra warning
      // first.
      if (e instanceof ApiException && e.getCause() instanceof SocketTimeoutException) {
        IDW_LOGGER.logSocketTimeout();
      }

      IDW_LOGGER.logNoPolicyDecision(e, userId);
      // Assigned in both failure modes, but only the continue mode puts it in the map.
      policyDecision = fallbackValue;

      if ("Continue with fallback policy decision".equals(failureMode)) {
        attributeMap.put(IdwAttribute.POLICY_DECISION.getValue(), policyDecision);
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
      } else {
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      }
    }

    // For example, a failed verify in fail mode returns FAILURE with no attribute map. An early
    // FAILURE return never reaches this point.
    if (AuthnAdapterResponse.AUTHN_STATUS.SUCCESS.equals(authnAdapterResponse.getAuthnStatus())) {
      authnAdapterResponse.setAttributeMap(attributeMap);
    }

    return authnAdapterResponse;
  }

  /**
   * Copies the input parameters so the template sees them all, plus the keys added below. A fresh
   * UUID is stored on every render, replacing any earlier one.
   */
  private void renderForm(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Map<String, Object> inParameters) throws AuthnAdapterException {
    Map<String, Object> params = new HashMap<>(inParameters);
    LanguagePackMessages languagePackMessages = new LanguagePackMessages("id-dataweb-messages", LocaleUtil.getUserLocale(httpServletRequest));
    String uuid = UUID.randomUUID().toString();
    sessionStateSupportWrapper.setAttribute("pf.iwd.uuid", uuid, httpServletRequest, httpServletResponse, false);
    Map<String, String> valuesMap = Collections.singletonMap("sessionId", uuid);
    StringSubstitutor stringSubstitutor = new StringSubstitutor(valuesMap);
    String deviceProfilingScriptUrl = stringSubstitutor.replace(this.deviceProfilingScriptUrl);

    params.put("languagePackMessages", languagePackMessages);
    // The form posts to the resume path. Its pf.iwd.uuid field makes that post a continue request,
    // which then checks the value against the session.
    params.put("action", inParameters.get("com.teltatec.adapter.input.parameter.resume.path"));
    params.put("uuidName", "pf.iwd.uuid");
    params.put("uuidValue", uuid);
    params.put("deviceProfilingTimeout", deviceProfilingTimeout);
    params.put("deviceProfilingScriptUrl", deviceProfilingScriptUrl);

    try {
      // Template errors are rethrown as AuthnAdapterException, so the caller's IOException path is
      // not used for them.
      TemplateRendererUtil.render(httpServletRequest, httpServletResponse, "id-dataweb.adapter.template.html", params);
    }
    catch (TemplateRendererUtilException e) {
      throw new AuthnAdapterException(e);
    }
  }

  private boolean isContinueAuthenticationRequest(HttpServletRequest req) {
    // The support object's continue check is made first. The pf.iwd.uuid parameter is tested only
    // when that check fails.
    return idwAdapterAuthnApiSupport.isContinueAuthenticationRequest(req) ||
    // A non-blank pf.iwd.uuid parameter also marks a continue request.
            StringUtils.isNotBlank(req.getParameter("pf.iwd.uuid"));
  }

  private String getStatus() {
    return StateSpec.DEVICE_PROFILE_REQUIRED.getStatus();
  }

  /**
   * Cases: per-user off gives true for any type, including null. Per-user on with PRIVATE gives
   * true. Per-user on with any other type, or null, gives false.
   */
  private boolean shouldUpdateDeviceTrustPerUser(DeviceSharingType deviceSharingType) {
    boolean value = false;
    if (!updateDeviceTrustPerUser) {
      // If the per-user condition is NOT checked, always send updateDeviceTrust
      value = true;
    }
    if (updateDeviceTrustPerUser && DeviceSharingType.PRIVATE == deviceSharingType) {
      // If the per-user condition is selected and the deviceSharingType is PRIVATE, send updateDeviceTrust.
      // Otherwise, don't send updateDeviceTrust.
      value = true;
    }

    return value;
  }

  /**
   * Wraps AdptLogger with event builders that pair Error messages with logger codes. Log output
   * stays under this adapter's class name.
   */
  private static class IdwLogger extends AdptLogger {

    private IdwLogger() {
      super(IDDataWebIdpAdapter.class.getName(), LoggerConfiguration.getInstance());
    }

    /**
     * Joins the generic risk-check message and the no-user-id message with a space, and logs at
     * error level with that code.
     */
    private void logNoUserId() {
      Event noUserIdEvent = new Event();
      noUserIdEvent.setMessage(
              Error.COULD_NOT_DO_AUTHENTICATION_RISK_CHECK.getLoggerMessage() +
                      " " +
                      Error.NO_USER_ID.getExceptionMessage()
      );
      noUserIdEvent.setCode(Error.NO_USER_ID.getLoggerCode());

      error(noUserIdEvent);
    }

    /**
     * Used both for a missing cookie and for a UUID mismatch or blank session value, so the two
     * causes are indistinguishable in the log.
     */
    private void logNoUuid() {
      Event noUuidEvent = new Event();
      noUuidEvent.setMessage(
              Error.COULD_NOT_DO_AUTHENTICATION_RISK_CHECK.getLoggerMessage() +
                      " " +
                      Error.NO_UUID.getExceptionMessage()
      );
      noUuidEvent.setCode(Error.NO_UUID.getLoggerCode());

      error(noUuidEvent);
    }

    /**
     * Logged as a warning, not an error, because verify still proceeds without the optional
     * attributes.
     */
    private void logNoChainedAttributes() {
      Event noChainedAttributesEvent = new Event();
      noChainedAttributesEvent.setMessage(Error.NO_CHAINED_ATTRIBUTES.getExceptionMessage());
      noChainedAttributesEvent.setCode(Error.NO_CHAINED_ATTRIBUTES.getLoggerCode());

      warn(noChainedAttributesEvent);
    }

    /**
     * Written directly to the underlying logger with no event code. The caller logs the coded
     * error separately.
     */
    private void logSocketTimeout() {
      String socketTimeoutMessage =  "A timeout occurred " +
              "while performing the API request to ID DataWeb. " +
              "It may be necessary to increase the API Request " +
              "Timeout value in the adapter configuration.";
      getLogger().warn(socketTimeoutMessage);
    }

    /**
     * The Error message is used as a format string with the user id. The event code comes from the
     * exception, not from Error.
     */
    private void logNoPolicyDecision(AdptLoggerException e, String userId) {
      Event noPolicyDecisionEvent = new Event();
      noPolicyDecisionEvent.setException(e);
      noPolicyDecisionEvent.setMessage(String.format(
              Error.COULD_NOT_RETRIEVE_POLICY_DECISION.getLoggerMessage(),
              userId
      ));
      noPolicyDecisionEvent.setCode(e.getErrorCode());

      error(noPolicyDecisionEvent);
    }

    /**
     * Debug level only. The user id goes in without LogCleaner, unlike the trace line in the
     * caller.
     */
    private void logPolicyDecision(String userId, String policyDecision, String txnId) {
      Event policyDecisionEvent = new Event();
      String policyDecisionEventMessage = "Policy decision for user '" + userId + "' was '" +
              policyDecision + "'. Transaction ID: '" + txnId + "'.";
      policyDecisionEvent.setMessage(policyDecisionEventMessage);
      debug(policyDecisionEvent);
    }

    /**
     * When the exception is null, neither exception nor code is set, and only the formatted
     * message with the fuzzy device id is logged.
     */
    private void logCantUpdateDeviceTrust(String fuzzyDeviceId, AdptLoggerException e) {
      Event cantUpdateDeviceTrustEvent = new Event();
      if (e != null) {
        cantUpdateDeviceTrustEvent.setException(e);
        cantUpdateDeviceTrustEvent.setCode(e.getErrorCode());
      }
      cantUpdateDeviceTrustEvent.setMessage(
        String.format(Error.CANT_UPDATE_DEVICE_TRUST.getLoggerMessage(), fuzzyDeviceId)
      );
      error(cantUpdateDeviceTrustEvent);
    }

    /**
     * Used when the failure was a status or missing data rather than an exception.
     */
    private void logCantUpdateDeviceTrust(String fuzzyDeviceId) {
      logCantUpdateDeviceTrust(fuzzyDeviceId, null);
    }
  }
}

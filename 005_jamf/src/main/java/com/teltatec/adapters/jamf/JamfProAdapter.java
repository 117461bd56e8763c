/*
 * A non-interactive IdP authentication adapter that looks up a device in Jamf Pro by an identifier
 * from its input parameters and reports attributes such as whether the device is managed.
 * configure, or the injecting constructor, reads every setting into fields and then builds the
 * HTTP service, the ApiClient and the TokenService; configure must therefore run before
 * lookupAuthN, which depends on those fields. lookupAuthN checks the identifier, chooses which
 * device types to query, fetches the device JSON using a token, and turns the body into
 * attributes. It does this with fixed JSON Pointers plus the pointers from the admin's mapping
 * table. A failed API call or a missing device goes through the failure-mode setting, which turns
 * the result into SUCCESS only for the bypass option.
 */
package com.teltatec.adapters.jamf;

import com.teltatec.adapters.jamf.client.ApiClient;
import com.teltatec.adapters.jamf.client.HttpClientFactory;
import com.teltatec.adapters.jamf.client.TokenService;
import com.teltatec.adapters.jamf.configuration.DeviceType;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration;
import com.teltatec.adapters.jamf.configuration.SearchByFieldOptions;
import com.teltatec.adapters.jamf.exception.AccessTokenProviderException;
import com.teltatec.adapters.jamf.exception.JamfProAPIException;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpService;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpRequestBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpResponseBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpServiceFactory;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonNodeUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtilException;
import com.teltatec.adapters.jamf.util.ApiResponseMapper;
import com.teltatec.adapters.jamf.util.InParametersUtil;
import com.teltatec.adapters.jamf.util.LoggerMessage;
import com.teltatec.adapters.jamf.util.ObjectMapperUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.AuthnApiPluginDescriptor;
import com.teltatec.sdk.api.authn.spec.PluginApiSpec;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/** This is the central class for the Jamf Pro Adapter. */
@SuppressWarnings("deprecation")
public class JamfProAdapter implements IdpAuthenticationAdapterV2, AuthnApiPlugin {

  /**
   * A single static logger that all instances share; messages are passed to it as LoggerMessage
   * values with format arguments.
   */
  public static final IntegrationsLogger logger = new IntegrationsLogger(JamfProAdapter.class);

  /**
   * These fields hold the configuration as it was last read by configureInternalState, and each
   * call to configure overwrites all of them.
   */
  private String hostname;
  private String apiId;
  private String apiSecret;
  private SearchByFieldOptions searchMode;
  /**
   * Holds the Device Type Attribute setting, which getDeviceTypes uses to find the device type in
   * the input parameters.
   */
  private String devicePrefix;
  private String managedDevice;
  private String failureMode;
  private ApiClient apiClient;
  private TokenService tokenService;
  private int requestTimeoutInt;
  private String proxySettings;
  private String proxyHost;
  private int proxyPort;
  private Map<String, String> apiResponseMappings;

  /** Default constructor. */
  public JamfProAdapter() {
  }

  /**
   * Constructor allowing injection of pre-configured components.
   *
   * @param configuration The configuration to use
   * @param apiClient Pre-configured API client
   * @param tokenService Pre-configured token service
   */
  public JamfProAdapter(Configuration configuration, ApiClient apiClient, TokenService tokenService) {
    // configure builds its own client and token service first, and the next two assignments then
    // replace them. This order is what makes the injected components the ones that get used.
    this.configure(configuration);
    this.apiClient = apiClient;
    this.tokenService = tokenService;
  }

  /**
   * Configures the adapter with the provided configuration.
   *
   * @param configuration The configuration to apply
   */
  public void configure(Configuration configuration) {
    // The internal state has to be read first, because the factory and the ApiClient below use the
    // timeout, proxy, credential and hostname fields.
    configureInternalState(configuration);
    HttpClientFactory clientFactory =
        new HttpClientFactory()
            .setRequestTimeout(requestTimeoutInt)
            .setProxySettings(proxySettings)
            .setProxyHost(proxyHost)
            .setProxyPort(proxyPort);
    HttpService httpService = new ApacheHttpServiceFactory()
            .make(new ApacheHttpRequestBuilder(), clientFactory, new ApacheHttpResponseBuilder());
    this.apiClient = new ApiClient(httpService, apiId, apiSecret, hostname);
    // The token service is given the ApiClient built just above, so token requests and device
    // requests share the same HTTP settings.
    this.tokenService = new TokenService(apiClient, apiId);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
    // The base contract always has exactly these three names. Attributes from the API response
    // mapping table are added to the result map at lookup time, not here.
    Set<String> contract = new HashSet<>();
    contract.add(Constants.ATTRIBUTE_SUBJECT);
    contract.add(Constants.ATTRIBUTE_IS_MANAGED);
    contract.add(Constants.ATTRIBUTE_IS_MDM_CAPABLE);
    return new IdpAuthnAdapterDescriptor(
        this,
        Constants.ADAPTER_NAME,
        contract,
        true,
        JamfProAdapterConfiguration.makeAdapterConfigurationGuiDescription(),
        false);
  }

  @Override
  public AuthnAdapterResponse lookupAuthN(
      HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters)
      throws AuthnAdapterException, IOException {
    AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
    // The identifier comes from a fixed parameter key and is cast to String. A missing or empty
    // value throws an exception instead of going through the failure mode, so Bypass does not
    // apply to it.
    String identifier = (String) inParameters.get("com.teltatec.adapter.input.parameter.userid");
    if (null == identifier || identifier.isEmpty()) {
      String errorMessage = String.format(Constants.ERROR_MESSAGE_INVALID_IDENTIFIER,
          "userid");
      logger.log(LoggerMessage.INVALID_IDENTIFIER,
          "com.teltatec.adapter.input.parameter.userid");
      throw new AuthnAdapterException(errorMessage);
    }

    // An empty set means that neither the chained attribute nor the Possible Device Types setting
    // produced a type. Like a missing identifier, this throws instead of going through the failure
    // mode.
    Set<DeviceType> deviceTypes = getDeviceTypes(inParameters);
    if (deviceTypes.isEmpty()) {
      logger.log(LoggerMessage.DEVICE_TYPE_NOT_FOUND);
      throw new AuthnAdapterException(LoggerMessage.DEVICE_TYPE_NOT_FOUND.getMessage());
    }
    String response;
    try {
      // A token is obtained on every lookup before the device request. Failures from either step
      // are handled by processJamfApiFailure.
      response = this.apiClient.getDeviceDetails(identifier, deviceTypes, searchMode,
          this.tokenService.getToken());
    } catch (JamfProAPIException | AccessTokenProviderException e) {
      return processJamfApiFailure(authnAdapterResponse, e, identifier);
    }
    // A null body is treated as "device not found". Only the status is set here, so unlike the
    // API-failure path no subject attribute is added.
    if (null == response) {
      logger.log(LoggerMessage.NO_RESULT_FOUND, identifier);
      evaluateFailureMode(authnAdapterResponse);
    } else {
      try {
        // The map is set before SUCCESS. If parsing throws, FAILURE is set directly, without
        // looking at the failure mode.
        authnAdapterResponse.setAttributeMap(populateAttributeMap(response, deviceTypes, identifier));
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
      } catch (JsonPointerUtilException e) {
        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      }
    }
    return authnAdapterResponse;
  }

  /** Not used in this adapter. */
  @SuppressWarnings({"rawtypes"})
  @Override
  public Map lookupAuthN(
      HttpServletRequest req,
      HttpServletResponse resp,
      String partnerSpEntityId,
      AuthnPolicy authnPolicy,
      String resumePath)
      throws AuthnAdapterException, IOException {
    // The older lookup signature is not supported, and any call to it throws.
    throw new UnsupportedOperationException();
  }

  /** Not used in this adapter. */
  @SuppressWarnings({"rawtypes"})
  @Override
  public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp,
      String resumePath) throws AuthnAdapterException, IOException {
    // Logout always reports success, because the adapter keeps no session state of its own.
    return true;
  }

  @Override
  public Map<String, Object> getAdapterInfo() {
    return null;
  }

  @Override
  public PluginApiSpec getApiSpec() {
    // Not used, API access not supported.
    return null;
  }

  @Override
  public AuthnApiPluginDescriptor getApiPluginDescriptor() {
    AuthnApiPluginDescriptor.Builder builder =
        new AuthnApiPluginDescriptor.Builder();
    // Marked non-interactive because the adapter never sends a page to the user; it only reads
    // inputs and calls the API.
    builder.interactive(false);
    return builder.build();
  }

  private void configureInternalState(Configuration configuration) {
    // Get API Response Mappings
    this.apiResponseMappings = JamfProAdapterConfiguration.ApiResponseMappingsTable
        .getApiResponseMappings(configuration);

    // Configure core settings
    this.apiId = JamfProAdapterConfiguration.ApiIdField.getFieldValue(configuration);
    this.apiSecret = JamfProAdapterConfiguration.ApiSecretField.getFieldValue(configuration);
    this.hostname = JamfProAdapterConfiguration.HostnameField.getFieldValue(configuration);
    this.searchMode = JamfProAdapterConfiguration.SearchByField.getFieldValue(configuration);
    this.devicePrefix = JamfProAdapterConfiguration.DeviceTypeField.getFieldValue(configuration);
    this.managedDevice = JamfProAdapterConfiguration.ManagedDeviceField.getFieldValue(configuration);
    // The failure mode is read through getFailureMode, while the other settings use getFieldValue.
    this.failureMode = JamfProAdapterConfiguration.FailureModeField.getFailureMode(configuration);

    // Configure request timeout and proxy settings
    this.requestTimeoutInt = JamfProAdapterConfiguration.RequestTimeoutField.getFieldValue(configuration);
    this.proxySettings = JamfProAdapterConfiguration.ProxySettingsRadioGroupField.getFieldValue(configuration);
    this.proxyHost = JamfProAdapterConfiguration.ProxyHostField.getFieldValue(configuration);
    this.proxyPort = JamfProAdapterConfiguration.ProxyPortField.getFieldValue(configuration);
  }

  /**
   * The chained attribute takes priority. For example, if it holds a value that findByApiValue
   * resolves to MOBILE_DEVICES, the result is just {MOBILE_DEVICES}, whatever the managed-device
   * setting says. An unresolved value is logged and the method falls back to the configured
   * setting.
   */
  private Set<DeviceType> getDeviceTypes(Map<String, Object> inParameters) {
    Set<DeviceType> deviceTypes = new HashSet<>();
    DeviceType chainedAttrDeviceType = DeviceType.findByApiValue(
        InParametersUtil.getDeviceType(inParameters, this.devicePrefix));
    if (null == chainedAttrDeviceType) {
      logger.log(LoggerMessage.UNKNOWN_DEVICE_TYPE_VALUE);
      deviceTypes = getDeviceTypesFromManagedDevices();
    } else {
      deviceTypes.add(chainedAttrDeviceType);
    }
    return deviceTypes;
  }

  /**
   * If the setting matches the description of a single type, the result has that one type. If it
   * equals MANAGED_DEVICE_BOTH ("Computers & mobile devices"), the result has both types. Any
   * other value gives an empty set, which lookupAuthN rejects.
   */
  private Set<DeviceType> getDeviceTypesFromManagedDevices() {
    Set<DeviceType> deviceTypes = new HashSet<>();
    DeviceType managedDeviceType = DeviceType.findByDescription(this.managedDevice);
    if (null == managedDeviceType) {
      if (Constants.MANAGED_DEVICE_BOTH.equals(this.managedDevice)) {
        deviceTypes = EnumSet.of(DeviceType.COMPUTERS, DeviceType.MOBILE_DEVICES);
      }
    } else {
      deviceTypes.add(managedDeviceType);
    }
    return deviceTypes;
  }

  /**
   * Only JamfProAPIException carries a status code, so only that case sets an error message on the
   * response; a token failure changes only the status. The subject is still set, so later steps
   * can see the identifier even when the lookup fails.
   */
  private AuthnAdapterResponse processJamfApiFailure(AuthnAdapterResponse response, Exception e,
      String identifier) {
    if (e instanceof JamfProAPIException) {
      logger.log(LoggerMessage.API_CALL_FAILED,
          ((JamfProAPIException) e).getStatusCode(),
          e.getMessage());
      response.setErrorMessage(String.format(LoggerMessage.API_CALL_FAILED.getMessage(),
          ((JamfProAPIException) e).getStatusCode(),
          e.getMessage()));
    }
    evaluateFailureMode(response);

    // Set the subject even in failure cases
    Map<String, Object> attributeMap = new HashMap<>();
    attributeMap.put(Constants.ATTRIBUTE_SUBJECT, identifier);
    response.setAttributeMap(attributeMap);

    return response;
  }

  private Map<String, Object> populateAttributeMap(String jsonResponse,
      Set<DeviceType> deviceTypes, String identifier)
      throws JsonPointerUtilException {
    // When both types were queried, the body itself shows which record came back. A body that
    // starts with the COMPUTERS response prefix is read as a computer, and any other body is read
    // as a mobile device.
    boolean tryBoth = deviceTypes.size() > 1;
    Map<String, Object> attributeMap = new HashMap<>();
    if (tryBoth) {
      DeviceType actualDeviceType = jsonResponse.startsWith(DeviceType.COMPUTERS.getResponsePrefix())
          ? DeviceType.COMPUTERS
          : DeviceType.MOBILE_DEVICES;
      try {
        attributeMap = populateAttributeMap(jsonResponse, actualDeviceType);
      } catch (JsonPointerUtilException e) {
        // On a parse error the log gets the message and attributeMap stays the empty map created
        // above. The result then holds only the subject and the mapped attributes.
        logger.log(LoggerMessage.API_RESPONSE_PARSE_FAILED, e.getMessage());
      }
    } else {
      try {
        attributeMap = populateAttributeMap(jsonResponse, deviceTypes.iterator().next());
      } catch (JsonPointerUtilException e) {
        logger.log(LoggerMessage.API_RESPONSE_PARSE_FAILED, e.getMessage());
      }
    }
    // The subject and then the mapped attributes are added after the built-in ones. A mapping
    // table row whose local name is "subject", "isManaged" or "isMDMCapable" therefore overwrites
    // that value.
    attributeMap.put(Constants.ATTRIBUTE_SUBJECT, identifier);

    // Add API response attribute mappings
    attributeMap.putAll(populateApiResponseAttributes(jsonResponse));

    return attributeMap;
  }

  private Map<String, Object> populateAttributeMap(String jsonResponse, DeviceType deviceType)
      throws JsonPointerUtilException {
    Map<String, Object> attributeMap = new HashMap<>();
    // Any type other than COMPUTERS takes the mobile-device branch and reads its paths under
    // /mobile_device.
    boolean isComputer = DeviceType.COMPUTERS == deviceType;
    if (isComputer) {
      attributeMap.put(Constants.ATTRIBUTE_IS_MANAGED,
          getJsonValue(Constants.JSON_COMPUTER_IS_MANAGED, jsonResponse));
      attributeMap.put(Constants.ATTRIBUTE_IS_MDM_CAPABLE,
          getJsonValue(Constants.JSON_COMPUTER_IS_MDM_CAPABLE, jsonResponse));
    } else {
      attributeMap.put(Constants.ATTRIBUTE_IS_MANAGED,
          getJsonValue(Constants.JSON_MOBILE_IS_MANAGED, jsonResponse));
      attributeMap.put(Constants.ATTRIBUTE_IS_MDM_CAPABLE,
          getJsonValue(Constants.JSON_MOBILE_IS_MANAGED, jsonResponse));
    }
    return attributeMap;
  }

  private AttributeValue getJsonValue(String jsonPointer, String jsonResponse)
      throws JsonPointerUtilException {
    // The raw body is parsed again for each pointer, and the node found is converted into an
    // attribute value by JsonNodeUtil.
    JsonNode resultNode =
        JsonPointerUtil.evaluateJsonPointer(ObjectMapperUtil.getObjectMapper(), jsonPointer, jsonResponse);
    return JsonNodeUtil.convert(resultNode);
  }

  /**
   * Populates attributes based on API response mappings using the automatic JSON pointer processing.
   *
   * @param jsonResponse The HTTP response body in JSON format
   * @return Map of attribute name to value from Jamf response conforming to adapter interface
   */
  private Map<String, Object> populateApiResponseAttributes(String jsonResponse) {
    // Passes the admin-defined pairs of local name and JSON Pointer, read during configure, to
    // ApiResponseMapper together with the raw body.
    return ApiResponseMapper.map(this.apiResponseMappings, jsonResponse);
  }

  private void evaluateFailureMode(AuthnAdapterResponse response) {
    // Comparing against the constant means a null failureMode simply fails the check. Every value
    // except the exact Bypass string gives FAILURE.
    if (Constants.FAILURE_MODE_BYPASS.equals(this.failureMode)) {
      response.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
      logger.log(LoggerMessage.ADAPTER_SUCCESS_IN_FAILURE_MODE);
    } else {
      response.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
    }
  }

}

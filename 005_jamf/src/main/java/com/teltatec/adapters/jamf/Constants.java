/*
 * Holds the shared strings for the adapter: its version and display name, Jamf Pro API path pieces
 * and query-parameter names, the attribute names it returns, JSON Pointer paths into device
 * responses, admin-screen field names, descriptions and options, and log and error message
 * templates. Several values are built from other constants when the class initializes, so changing
 * a label also changes every description or message built from it. Templates containing %s or %d
 * are meant to be filled with String.format; the adapter fills ERROR_MESSAGE_INVALID_IDENTIFIER
 * this way. The private constructor throws, so the class is used only through its static fields.
 */
package com.teltatec.adapters.jamf;

/** Constants used across the adapter. */
public class Constants {

  // Common constants
  public static final String ADAPTER_VERSION = "2.0.1";
  /**
   * Evaluates to "Jamf IdP Adapter 2.0.1", and the adapter passes it as the name in its
   * descriptor.
   */
  public static final String ADAPTER_NAME = "Jamf IdP Adapter " + ADAPTER_VERSION;
  public static final String ADAPTER_CONFIG_DESC =
      "The Jamf IdP Adapter works with Jamf Pro to get the security posture of"
          + " an employee's device. This allows PingFederate to make intelligent policy decisions.";

  // Jamf Pro API configuration
  public static final String PROTOCOL_HTTPS = "https";
  /**
   * The base path and the device endpoints carry no leading slash, while V1_TOKEN_AUTH_ENDPOINT
   * already begins with one, so code joining them has to treat the two kinds differently.
   */
  public static final String SLASH = "/";
  public static final String API_BASE_PATH = "JSSResource";
  public static final String V1_TOKEN_AUTH_ENDPOINT = "/api/v1/auth/token";
  public static final String API_ACCEPT_HEADER = "application/json";
  /**
   * These two endpoint values are the same words that FIELD_DESC_DEVICE_TYPE gives as the allowed
   * device-type values, "computers" and "mobiledevices".
   */
  public static final String API_COMPUTERS_ENDPOINT = "computers";
  public static final String API_MOBILE_DEVICES_ENDPOINT = "mobiledevices";
  public static final String MANAGED_DEVICE_COMPUTERS = "Computers";
  public static final String MANAGED_DEVICE_MOBILES = "Mobile devices";
  /**
   * Each prefix is the literal start of a device JSON body, for example a computer record begins
   * with {"computer". This lets the record type be told apart by a string comparison, without
   * parsing the body.
   */
  public static final String RESPONSE_PREFIX_COMPUTERS = "{\"computer\"";
  public static final String RESPONSE_PREFIX_MOBILE_DEVICES = "{\"mobile_device\"";

  // Search mode API query parameters
  public static final String API_DEVICE_ID = "id";
  public static final String API_MAC_ADDRESS = "macaddress";
  public static final String API_SERIAL_NUMBER = "serialnumber";
  public static final String API_UDID = "udid";

  // Adapter attributes
  public static final String ATTRIBUTE_SUBJECT = "subject";
  public static final String ATTRIBUTE_IS_MANAGED = "isManaged";
  public static final String ATTRIBUTE_IS_MDM_CAPABLE = "isMDMCapable";

  // Device response paths
  public static final String JSON_COMPUTER_IS_MANAGED =
      "/computer/general/remote_management/managed";
  public static final String JSON_MOBILE_IS_MANAGED = "/mobile_device/general/managed";
  public static final String JSON_COMPUTER_IS_MDM_CAPABLE = "/computer/general/mdm_capable";

  // API Response Mappings
  public static final String FIELD_NAME_LOCAL_ATTRIBUTE = "Local Attribute";
  public static final String FIELD_NAME_API_ATTRIBUTE_MAPPING = "Jamf API Response Mapping";
  public static final String TABLE_NAME_API_RESPONSE_MAPPING =
      "Jamf API Response Mappings (optional)";
  public static final String TABLE_DESC_API_RESPONSE_MAPPING =
      "Define local attributes to include in the attribute contract,"
          + " and map them to a value from the Jamf response payload using JSON Pointer (RFC 6901)"
          + " syntax. Click 'Add a new row ...' to add multiple entries.";

  // Descriptions for adapter configuration fields
  public static final String FIELD_NAME_API_ID = "API ID";
  public static final String FIELD_DESC_API_ID = "The username used to access the Jamf Pro API.";
  public static final String FIELD_LABEL_API_ID = "API Username";
  public static final String FIELD_NAME_API_SECRET = "API Secret";
  public static final String FIELD_DESC_API_SECRET = "The password used to access the Jamf Pro API.";
  public static final String FIELD_LABEL_API_SECRET = "API Password";
  public static final String FIELD_NAME_API_HOSTNAME = "Jamf Pro Host";
  /**
   * The example shows that the host value may carry a port suffix such as :8443.
   */
  public static final String FIELD_DESC_API_HOSTNAME =
      "The API hostname for the Jamf Pro server (e.g. company-name.jamfcloud.com"
          + " or jamf-pro.companyname.com:8443)";
  public static final String FIELD_LABEL_API_HOSTNAME = "API Hostname";
  public static final String FIELD_NAME_SEARCH_BY = "Search by";
  public static final String FIELD_LABEL_SEARCH_BY = "Device Identifier";

  // Search by drop-down options
  public static final String SEARCH_BY_DEVICE_ID = "Device ID";
  public static final String SEARCH_BY_MAC_ADDRESS = "MAC Address";
  public static final String SEARCH_BY_SERIAL_NUMBER = "Serial Number";
  public static final String SEARCH_BY_UDID = "UDID";
  /**
   * The default named here, Serial Number, is the same one that MESSAGE_UNKNOWN_SEARCH_BY_FIELD
   * reports when it falls back.
   */
  public static final String FIELD_DESC_SEARCH_BY =
      "Select one of 'Device ID', ' MAC Address', 'Serial Number', 'UDID'."
          + " This field is used to search the Jamf Pro API."
          + " The default selection is 'Serial Number'.";

  public static final String FIELD_NAME_MANAGED_DEVICE = "Managed Device";
  public static final String FIELD_NAME_DEVICE_TYPE = "Device Type Attribute";
  /**
   * The default name of the incoming attribute that carries the device type. The adapter reads
   * this setting and uses it to find the device type among its input parameters.
   */
  public static final String DEFAULT_DEVICE_TYPE = "deviceType";
  public static final String FIELD_DESC_DEVICE_TYPE =
      "The attribute that contains the type of device, either 'computers'"
          + " or 'mobiledevices'. The default value is '" + DEFAULT_DEVICE_TYPE + "'.";
  /**
   * Evaluates to "Computers & mobile devices". The adapter compares the configured setting with
   * this exact string to decide whether to search both device types, so editing either label
   * changes which setting means "both".
   */
  public static final String MANAGED_DEVICE_BOTH =
      MANAGED_DEVICE_COMPUTERS + " & " + MANAGED_DEVICE_MOBILES.toLowerCase();
  public static final String FIELD_LABEL_MANAGED_DEVICE = "Possible Device Types";
  public static final String FIELD_DESC_MANAGED_DEVICE =
      "Determines which Jamf APIs the adapter checks for the device. If the device type"
          + " is provided in the 'Device Type Attribute', the adapter checks the appropriate API"
          + " regardless of this setting.";
  /**
   * The three choices offered for Possible Device Types: computers, mobile devices, and both.
   */
  public static final String[] MANAGED_DEVICES = {
    MANAGED_DEVICE_COMPUTERS, MANAGED_DEVICE_MOBILES, MANAGED_DEVICE_BOTH
  };

  public static final String FIELD_NAME_FAILURE_MODE = "Failure Mode";
  public static final String FIELD_DESC_FAILURE_MODE =
      "Determines whether the adapter blocks the user’s sign-on attempt"
          + " when it cannot find the device or there are connection failures to Jamf Pro.";
  /**
   * The adapter compares the configured failure mode only with FAILURE_MODE_BYPASS, so any value
   * other than that exact string ends in failure.
   */
  public static final String FAILURE_MODE_BLOCK = "Block user";
  public static final String FAILURE_MODE_BYPASS = "Bypass authentication";

  public static final String FIELD_NAME_REQUEST_TIMEOUT = "API Request Timeout";
  /**
   * The default timeout is kept as the string "5000" milliseconds, so it can be placed directly
   * into the field description below.
   */
  public static final String DEFAULT_REQUEST_TIMEOUT_IN_MILLIS = "5000";
  public static final String FIELD_DESC_REQUEST_TIMEOUT =
      "The amount of time in milliseconds that PingFederate waits for Jamf Pro"
          + " to respond to requests and connection establishment. The default"
          + " value is '" + DEFAULT_REQUEST_TIMEOUT_IN_MILLIS + "'. A value of 0 disables the timeout.";
  /**
   * Private because it is only a piece used to build the two proxy field descriptions below.
   */
  private static final String IS_SET_TO = " is set to ";

  public static final String FIELD_NAME_PROXY_SETTINGS = "Proxy Settings";
  public static final String FIELD_DESC_PROXY_SETTINGS =
      "Defines proxy settings for outbound HTTP requests.";
  public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";
  public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";
  public static final String PROXY_SETTINGS_CUSTOM = "Custom";

  // User-Agent header values
  public static final String USER_AGENT = "PingFederate";
  public static final String FIELD_NAME_PROXY_HOST = "Custom Proxy Host";
  /**
   * Evaluates to "The proxy server hostname to use when Proxy Settings is set to Custom."
   */
  public static final String FIELD_DESC_PROXY_HOST =
      "The proxy server hostname to use when " + FIELD_NAME_PROXY_SETTINGS
          + IS_SET_TO + "" + PROXY_SETTINGS_CUSTOM + ".";
  public static final String FIELD_NAME_PROXY_PORT = "Custom Proxy Port";
  public static final String FIELD_DESC_PROXY_PORT =
      "The proxy server port to use when " + FIELD_NAME_PROXY_SETTINGS
          + IS_SET_TO + PROXY_SETTINGS_CUSTOM + ".";

  // Button configuration constants
  public static final String ACTION_NAME_TEST_CONNECTION = "Test Jamf Pro connection";
  public static final String ACTION_DESC_TEST_CONNECTION =
      "Perform a test connection to Jamf Pro to validate your configuration.";
  public static final String CONNECTION_SUCCESSFUL = "Connection was successful.";
  /**
   * Takes one %s argument, which is the error text to show after a failed test connection.
   */
  public static final String CONNECTION_UNSUCCESSFUL =
      "Connection was unsuccessful. The following error was" + " encountered: %s";

  // Error message constants
  public static final String ERROR_MESSAGE_INVALID_IDENTIFIER =
      "The %s was empty. The device identifier must be mapped to this attribute"
          + " for this adapter to function.";

  /**
   * Evaluates to a message ending in "using default type of 'Serial Number'.", so it stays in step
   * with SEARCH_BY_SERIAL_NUMBER.
   */
  public static final String MESSAGE_UNKNOWN_SEARCH_BY_FIELD = "Search by field found is unknown,"
      + " using default type of '" + SEARCH_BY_SERIAL_NUMBER + "'.";
  public static final String MESSAGE_UNKNOWN_DEVICE_TYPE = "Device type provided by the user"
      + " is via '" + FIELD_NAME_DEVICE_TYPE + "' is unknown, using value from '"
      + FIELD_NAME_MANAGED_DEVICE + "'.";
  /**
   * The %d placeholders take an HTTP status code, and the %s in the API-failure template takes the
   * error message.
   */
  public static final String MESSAGE_HTTP_RESPONSE_CODE = "Http response code: %d";
  public static final String ERROR_MESSAGE_API_CALL_FAILED =
      "An error occurred during API call with HTTP status code %d" + " and message: %s";
  public static final String ERROR_MESSAGE_API_RESPONSE_PARSE_FAILED =
      "An error occurred during parsing API response: %s";
  public static final String ERROR_MESSAGE_DEVICE_TYPE_NOT_FOUND =
      "Device type not found from '" + FIELD_NAME_DEVICE_TYPE
          + "' or from '" + FIELD_NAME_MANAGED_DEVICE + "'.";
  public static final String MESSAGE_NO_RESULT_FOUND = "No device found for provided device identifier %s";
  public static final String MESSAGE_NO_JSON_FOUND = "Error found while parsing JSON for pointer: %s";
  public static final String MESSAGE_ADAPTER_SUCCESS_IN_FAILURE_MODE = "Failure Mode is set to "
      + FAILURE_MODE_BYPASS + ": marking adapter as successful.";
  public static final String MESSAGE_REQUESTING_NEW_TOKEN =
      "Access token is not cached or has expired. Requesting new token.";
  public static final String MESSAGE_REUSING_TOKEN = "Reusing access token.";
  public static final String ERROR_PROCESSING_TOKEN =
      "Error processing access token.";

  // Exception types
  public static final String EXCEPTION_API_400 =
      "Bad request. Verify the syntax" + " of the request specifically the body.";
  public static final String EXCEPTION_API_401 =
      "Authentication failed. Verify the" + " credentials being used for the request.";
  public static final String EXCEPTION_API_403 =
      "Invalid permissions. Verify the" + " account being used has the proper permissions for the"
          + " object/resource you are trying to access.";
  public static final String EXCEPTION_API_404 =
      "Object/resource not found. Verify" + " the URL path is correct.";
  public static final String EXCEPTION_API_409 = "Conflict";
  public static final String EXCEPTION_API_500 =
      "Internal server error. Retry the" + " request or contact Jamf support if the error is"
          + " persistent.";
  public static final String EXCEPTION_API_GENERIC =
      "An error occurred while making an API call to " + "Jamf Pro.";

  /**
   * Throwing here, rather than leaving the constructor empty, also stops instantiation through
   * reflection.
   */
  private Constants() {
    // This prevents object instantiation
    throw new IllegalStateException("Constants class");
  }
}

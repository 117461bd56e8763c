/*
 * Holds the fixed strings the PingOne Risk adapter shares across its classes: version and display
 * name, resource and template names, default setting values, configuration field labels with their
 * help texts, option values for choice fields, GUI action labels and messages. The validators in
 * this package compare configured values against some of these strings and build their error
 * messages from the labels, so an option or label text here is also what those checks match and
 * report. Several help texts quote other labels and options by their text, so renaming one means
 * updating every description that quotes it.
 */
package com.teltatec.adapters.pingone.risk;

/**
 * Every member is a public static final String; the class holds no state and no behavior.
 */
public class Constants {
    /**
     * ADAPTER_NAME repeats this version literally instead of concatenating this constant, so a
     * version change must edit both lines.
     */
    public static final String ADAPTER_VERSION = "1.3";
    public static final String ADAPTER_NAME = "PingOne Risk IdP Adapter 1.3";
    /**
     * Each joined piece ends with a space before the next "+", so the three sentences read as one
     * paragraph.
     */
    public static final String ADAPTER_DESCRIPTION = "The PingOne Risk Adapter sends device profile and transaction information to PingOne Risk. " +
            "PingOne Risk evaluates the security risk and returns a risk level for the transaction. " +
            "This allows PingFederate to make intelligent policy decisions based on risk level.";

    public static final String RESOURCE_BUNDLE_BASE_NAME = "pingone-risk-management-messages";
    public static final String LANGUAGE_PACK_MESSAGES = "languagePackMessages";
    public static final String ACTION = "action";
    public static final String DEVICE_PROFILING_TIMEOUT = "deviceProfilingTimeout";

    public static final String PINGONE_RISK_MANAGEMENT_TEMPLATE_HTML = "pingone-risk-management-template.html";
    /**
     * Same text as DEFAULT_COOKIE_NAME_PREFIX.
     */
    public static final String PINGONE_RISK_DEVICE_PROFILE = "pingone.risk.device.profile";
    public static final String RISK_EVALUATION_ID = ".riskEvaluationId";

    // Default values for adapter settings.
    public static final String DEFAULT_DEVICE_PROFILING_TIMEOUT = "5000";
    /**
     * Matches PINGONE_RISK_DEVICE_PROFILE and the default quoted at the end of
     * COOKIE_NAME_PREFIX_FIELD_DESC; changing one without the others makes the help text disagree
     * with the real default.
     */
    public static final String DEFAULT_COOKIE_NAME_PREFIX = "pingone.risk.device.profile";
    /**
     * Milliseconds, held as a string like the other defaults; REQUEST_TIMEOUT_FIELD_DESC quotes
     * '2000' as the default, so the two must change together.
     */
    public static final String DEFAULT_REQUEST_TIMEOUT_IN_MILLIS = "2000";

    // Configuration field names.
    public static final String INCOMING_ATTRIBUTE_NAME_FIELD = "Incoming Attribute Name";
    public static final String USER_ATTRIBUTE_FIELD = "PingOne Risk Management Attribute";
    /**
     * Same text as RISK_PREDICTOR_NAME_FIELD, so the two cannot be told apart by value.
     */
    public static final String USER_ATTRIBUTE_LABEL = "PingOne Risk Attribute";
    public static final String OPTIONAL_USER_ATTRIBUTES_TABLE = "Additional User Attributes (optional)";
    public static final String OPTIONAL_USER_ATTRIBUTES_TABLE_DESC = "Optionally, you can send additional attributes to PingOne Risk for verification. To populate these parameters, map them to attributes that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy.";
    /**
     * Same text as INCOMING_ATTRIBUTE_NAME_FIELD, "Incoming Attribute Name".
     */
    public static final String LOCAL_PREDICTOR_ATTRIBUTE_FIELD = "Incoming Attribute Name";
    public static final String LOCAL_PREDICTOR_ATTRIBUTE_FIELD_DESC = "The PingFederate authentication policy attribute used to populate the PingOne Risk attribute.";
    public static final String RISK_PREDICTOR_NAME_FIELD = "PingOne Risk Attribute";
    /**
     * "${event.isManaged}" is literal text here, since Java strings perform no substitution; the
     * value also ends with a trailing space, as does OPTIONAL_PREDICTORS_TABLE_DESC.
     */
    public static final String RISK_PREDICTOR_NAME_FIELD_DESC = "The PingOne Risk attribute that will be assessed in the risk policy, such as ${event.isManaged}. ";
    public static final String OPTIONAL_PREDICTORS_TABLE = "Additional Risk Predictors (optional)";
    public static final String OPTIONAL_PREDICTORS_TABLE_DESC = "Optionally, you can send risk predictors to PingOne Risk for evaluation. To populate these PingOne Risk Predictors, map them to attributes that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy. ";
    public static final String LOCAL_ATTRIBUTE_FIELD = "Local Attribute";
    public static final String API_ATTRIBUTE_MAPPING_FIELD = "PingOne Risk API Attribute Mapping";
    public static final String API_RESPONSE_MAPPINGS_TABLE = "PingOne Risk API Response Mappings (optional)";
    /**
     * A JSON Pointer is a string of slash-separated tokens into the response body, for example
     * "/a/b" selects member b inside member a.
     */
    public static final String API_RESPONSE_MAPPINGS_TABLE_DESC = "Define local attributes to include in the attribute contract, and map them to a value from the PingOne Risk response payload using JSON Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries.";

    public static final String PINGONE_ENVIRONMENT_FIELD = "PingOne Environment";
    public static final String PINGONE_ENVIRONMENT_FIELD_DESCRIPTION = "Your PingOne environment. Create connections in System > External Systems > PingOne Connections.";
    public static final String PINGONE_RISK_POLICY_FIELD = "PingOne Risk Policy";
    public static final String PINGONE_RISK_POLICY_FIELD_DESC = "The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections. This list is populated when you select a PingOne Environment.";
    public static final String ENV_ID_FIELD = "Environment ID";
    public static final String ENV_ID_FIELD_DESC = "Your PingOne environment ID.";
    /**
     * Each HIDDEN_*_DESC repeats the matching *_DESC text and appends a sentence naming the
     * replacing field by its quoted label.
     */
    public static final String HIDDEN_ENV_ID_FIELD_DESC = "Your PingOne environment ID. Deprecated. Replaced by 'PingOne Environment'.";
    public static final String CLIENT_ID_FIELD = "PingFederate Connection Client ID";
    public static final String CLIENT_ID_FIELD_DESC = "The client ID for your PingFederate connection in PingOne.";
    public static final String HIDDEN_CLIENT_ID_FIELD_DESC = "The client ID for your PingFederate connection in PingOne. Deprecated. Replaced by 'PingOne Environment'.";
    public static final String CLIENT_SECRET_FIELD = "PingFederate Connection Client Secret";
    public static final String CLIENT_SECRET_FIELD_DESC = "The client secret for your PingFederate connection in PingOne.";
    public static final String HIDDEN_CLIENT_SECRET_FIELD_DESC = "The client secret for your PingFederate connection in PingOne. Deprecated. Replaced by 'PingOne Environment'.";
    public static final String RISK_POLICY_SET_ID_FIELD = "Risk Policy ID";
    public static final String RISK_POLICY_SET_ID_FIELD_DESC = "The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections.";
    /**
     * The quoted 'PingOne Risk Policy' is the text of PINGONE_RISK_POLICY_FIELD, so both must stay
     * identical.
     */
    public static final String HIDDEN_RISK_POLICY_SET_ID_FIELD_DESC = "The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections. Deprecated. Replaced by 'PingOne Risk Policy'.";
    public static final String INCLUDE_DEVICE_PROFILE_FIELD = "Include Device Profile";
    public static final String INCLUDE_DEVICE_PROFILE_FIELD_DESC = "When enabled, PingFederate will include a device profile in the risk evaluation.";
    /**
     * The two option texts of DEVICE_PROFILING_METHOD_FIELD; its description,
     * COOKIE_NAME_PREFIX_FIELD_DESC and DEVICE_PROFILING_TIMEOUT_FIELD_DESC quote them word for
     * word.
     */
    public static final String DEVICE_PROFILING_METHOD_PREVIOUS_ADPT = "Captured by a previous adapter";
    public static final String DEVICE_PROFILING_METHOD_THIS_ADPT = "Captured by this adapter";
    public static final String DEVICE_PROFILING_METHOD_FIELD = "Device Profiling Method";
    /**
     * Sentences are split with "\n" rather than spaces, so the line breaks are part of the value.
     */
    public static final String DEVICE_PROFILING_METHOD_FIELD_DESC = "When 'Include Device Profile' is enabled, this setting determines whether the adapter will collect the device profile itself, or look for a device profile provided by another adapter that appears earlier in the authentication flow.\n" +
            "If you manually added the device profiling script to an authentication page, select 'Captured by a previous adapter'.\n" +
            "Otherwise, select 'Captured by this adapter'.";
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD = "Device Profiling Timeout";
    /**
     * Its default is DEFAULT_DEVICE_PROFILING_TIMEOUT, "5000", that is five seconds.
     */
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds that PingFederate waits for the device profiling script to collect device details. Applies only if 'Device Profiling Method' is 'Captured by this adapter'.";
    public static final String COOKIE_NAME_PREFIX_FIELD = "Cookie Name Prefix";
    public static final String COOKIE_NAME_PREFIX_FIELD_DESC = "The name prefix of the cookie(s) that contains the device profile captured by a previous adapter. Applies only if 'Device Profiling Method' is 'Captured by a previous adapter'. The default value is pingone.risk.device.profile.";
    public static final String FAILURE_MODE_FIELD = "Failure Mode";
    /**
     * FallbackConfigurationValidator tests the configured failure mode with equals against
     * FAILURE_MODE_FALLBACK, so this exact text is what turns on the fallback-value requirement;
     * FAILURE_MODE_FAIL is never checked there.
     */
    public static final String FAILURE_MODE_FAIL = "Fail";
    public static final String FAILURE_MODE_FALLBACK = "Continue with fallback policy decision";
    public static final String FAILURE_MODE_FIELD_DESC = "When PingOne Risk is unavailable or an error occurs, this setting determines whether the user's sign-on attempt should fail or continue with a pre-determined policy decision.";
    public static final String FALLBACK_VALUE_FIELD = "Fallback Policy Decision Value";
    /**
     * The escaped quotes become literal double quotes in the shown text.
     */
    public static final String FALLBACK_VALUE_FIELD_DESC = "The risk result (for example, \"MEDIUM\", \"HIGH\", or \"unknown\") to use in the authentication policy when the PingOne Risk service is unavailable or an error occurs, and 'Failure Mode' is set to 'Continue with fallback policy decision'.";
    public static final String REGION_FIELD = "Region";
    public static final String REGION_FIELD_DESC = "The region shown in your environment properties on the PingOne console. This determines which PingOne API service endpoints are used.";
    public static final String HIDDEN_REGION_FIELD_DESC = "The region shown in your environment properties on the PingOne console. This determines which PingOne API service endpoints are used. Deprecated. Replaced by 'PingOne Environment'.";
    public static final String RISK_POLICY_OVERRIDE_FIELD = "Risk Policy Override";
    public static final String RISK_POLICY_OVERRIDE_FIELD_DESC = "The attribute that contains the Risk policy ID to use when doing evaluations.";
    public static final String DEVICE_PROFILING_SCRIPT_FIELD = "Device Profiling Script";
    public static final String DEVICE_PROFILING_SCRIPT_FIELD_DESC = "The script used to gather the client device profile.";
    /**
     * Option texts for DEVICE_PROFILING_SCRIPT_FIELD.
     */
    public static final String DEVICE_PROFILING_SCRIPT_FINGERPRINT_JS = "Fingerprint JS";
    public static final String DEVICE_PROFILING_SCRIPT_SIGNALS_SDK = "Signals SDK";
    public static final String REQUEST_TIMEOUT_FIELD = "API Request Timeout";
    /**
     * Says 0 disables the timeout and quotes 2000 as the default, which must match
     * DEFAULT_REQUEST_TIMEOUT_IN_MILLIS.
     */
    public static final String REQUEST_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds that PingFederate allows when establishing a connection with PingOne " +
            "or waiting for a response to a request. The default value is '2000'. A value of 0 disables the timeout.";

    public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";
    public static final String PROXY_SETTINGS_FIELD_DESC = "Defines proxy settings for outbound HTTP requests.";
    /**
     * Of the three proxy choices, ProxyConfigurationValidator acts only on PROXY_SETTINGS_CUSTOM,
     * requiring host and port; "No Proxy" and "System Defaults" pass without checks.
     */
    public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";
    public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";
    public static final String PROXY_SETTINGS_CUSTOM = "Custom";
    /**
     * These host and port labels appear, quoted, inside ProxyConfigurationValidator's error
     * messages.
     */
    public static final String PROXY_HOST_FIELD = "Custom Proxy Host";
    public static final String PROXY_HOST_FIELD_DESC = "The proxy server hostname to use when 'Proxy Settings' is set to 'Custom'.";
    public static final String PROXY_PORT_FIELD = "Custom Proxy Port";
    public static final String PROXY_PORT_FIELD_DESC = "The proxy server port to use when 'Proxy Settings' is set to 'Custom'.";

    // GUI Action fields
    public static final String TEST_CONNECTION_ACTION = "Test PingOne Risk connection";
    public static final String TEST_CONNECTION_ACTION_DESC = "Perform a test connection to PingOne Risk to validate your configuration.";
    public static final String GET_RISK_POLICY_SETS_ACTION = "Get risk policies";
    public static final String GET_RISK_POLICY_SETS_ACTION_DESC = "Get available risk policies from PingOne Risk.";
    public static final String GET_RISK_PREDICTORS_ACTION = "Get risk predictors";
    public static final String GET_RISK_PREDICTORS_ACTION_DESC = "Get available risk predictor attributes from PingOne Risk.";

    public static final String MESSAGE_GET_RISK_PREDICTORS_ACTION_FAILURE = "Attempt to get risk predictors from PingOne Risk was unsuccessful.";
    /**
     * Format template with one %s; String.format with policy ID "abc" gives "Using Risk Policy ID
     * passed in from chained attributes: abc".
     */
    public static final String MESSAGE_USE_RISK_POLICY_ID_FROM_CHAINED_ATTRS = "Using Risk Policy ID passed in from chained attributes: %s";

    public static final String PREDICTOR_MAP = "MAP";
    /**
     * The value is a fixed name written in HTTP header form, not a generated identifier.
     */
    public static final String SESSION_ID = "X-Ping-External-Transaction-ID";
}

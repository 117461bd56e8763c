/*
 * Holds the adapter's fixed strings: its name and description, resource and form keys, default
 * values kept as strings, and the labels, option values and help texts of its configuration fields
 * and actions. Every member is a public static final String, so each is a compile-time constant
 * that callers read directly without creating an instance. Many help texts name other fields or
 * options by repeating their label text inside the string. A renamed label therefore also needs
 * each description that quotes it updated by hand.
 */
package com.teltatec.adapters.pingoneriskmanagement;

/**
 * General purpose constant values used by the adapter.
 */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class Constants {
    // ADAPTER_NAME appends this value, so with "1.0" the displayed name becomes "PingOne Risk
    // Management IdP Adapter 1.0"; changing the version changes the name too.
    public static final String ADAPTER_VERSION = "1.0";
    public static final String ADAPTER_NAME = "PingOne Risk Management IdP Adapter " + ADAPTER_VERSION;
    public static final String ADAPTER_DESCRIPTION = "The PingOne Risk Management Adapter sends device profile and transaction information"
            + " to PingOne Risk Management. PingOne Risk Management evaluates the security risk and returns a risk level for the transaction."
            + " This allows PingFederate to make intelligent policy decisions based on risk level.";
    // Resource files
    public static final String RESOURCE_BUNDLE_BASE_NAME = "pingone-risk-management-messages";
    public static final String LANGUAGE_PACK_MESSAGES = "languagePackMessages";
    // FORMS
    public static final String ACTION = "action";
    public static final String DEVICE_PROFILING_TIMEOUT = "deviceProfilingTimeout";
    public static final String PINGONE_RISK_MANAGEMENT_TEMPLATE_HTML = "pingone.risk.management.template.html";
    public static final String PINGONE_RISK_DEVICE_PROFILE = "pingone.risk.device.profile";
    public static final String RISK_EVALUATION_ID = "riskEvaluationId";
    // Defaults are decimal strings in milliseconds, as the help texts below state, so a caller
    // that needs a number must parse them; for example, Integer.parseInt("5000") gives 5000.
    public static final String DEFAULT_DEVICE_PROFILING_TIMEOUT = "5000";
    // Aliases PINGONE_RISK_DEVICE_PROFILE, so the default prefix and the value quoted in
    // COOKIE_NAME_PREFIX_FIELD_DESC are always the same string. When a prefix is passed to
    // ChunkUtil.unchunkFromCookies, every cookie whose name starts with it must end in a decimal
    // chunk index, such as pingone.risk.device.profile0 and pingone.risk.device.profile1, or
    // Integer.parseInt throws.
    public static final String DEFAULT_COOKIE_NAME_PREFIX = PINGONE_RISK_DEVICE_PROFILE;
    public static final String DEFAULT_REQUEST_TIMEOUT_IN_MILLIS = "2000";
    // Field names
    // attribute contract
    public static final String INCOMING_ATTRIBUTE_NAME_FIELD = "Incoming Attribute Name";
    // user attributes
    public static final String USER_ATTRIBUTE_FIELD = "PingOne Risk Management Attribute";
    // A table label and its help text are paired by the _DESC suffix; the same pattern holds for
    // the other fields below.
    public static final String OPTIONAL_USER_ATTRIBUTES_TABLE = "Additional User Attributes (optional)";
    public static final String OPTIONAL_USER_ATTRIBUTES_TABLE_DESC = "Optionally, you can send additional attributes to PingOne Risk" +
            " Management for verification. To populate these parameters, map them to attributes that are passed to this adapter instance from" +
            " any source that appears earlier in your PingFederate authentication policy.";
    public static final String LOCAL_ATTRIBUTE_FIELD = "Local Attribute";
    // API response mappings
    public static final String API_ATTRIBUTE_MAPPING_FIELD = "PingOne Risk API Attribute Mapping";
    // ApiResponseMapper.map takes a map from local attribute name to JSON Pointer, which is the
    // shape this table describes. A pointer that fails to evaluate gives the attribute a null
    // value. A pointer that finds nothing or a JSON null leaves the attribute out.
    public static final String API_RESPONSE_MAPPINGS_TABLE = "PingOne Risk API Response Mappings (optional)";
    public static final String API_RESPONSE_MAPPINGS_TABLE_DESC = "Define local attributes" +
            " to include in the attribute contract, and map them to a value from the PingOne Risk Management response payload" +
            " using JSON Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries.";
    // global config
    public static final String ENV_ID_FIELD = "Environment ID";
    public static final String ENV_ID_FIELD_DESC = "Your PingOne environment ID.";
    public static final String CLIENT_ID_FIELD = "PingFederate Connection Client ID";
    public static final String CLIENT_ID_FIELD_DESC = "The client ID for your PingFederate connection in PingOne.";
    public static final String CLIENT_SECRET_FIELD = "PingFederate Connection Client Secret";
    public static final String CLIENT_SECRET_FIELD_DESC = "The client secret for your PingFederate connection in PingOne.";
    public static final String RISK_POLICY_SET_ID_FIELD = "Risk Policy ID";
    public static final String RISK_POLICY_SET_NAME_DESC = "The risk policy used by PingOne for the risk evaluation on transactions. Overrides" +
            " the environment and global default policy selections.";
    // device profiling
    public static final String INCLUDE_DEVICE_PROFILE_FIELD = "Include Device Profile";
    public static final String INCLUDE_DEVICE_PROFILE_FIELD_DESC =
            "When enabled, PingFederate will include a device profile in the risk evaluation.";
    // These two option texts are quoted word for word inside DEVICE_PROFILING_METHOD_FIELD_DESC,
    // DEVICE_PROFILING_TIMEOUT_FIELD_DESC and COOKIE_NAME_PREFIX_FIELD_DESC, so a change here must
    // be repeated there.
    public static final String DEVICE_PROFILING_METHOD_PREVIOUS_ADPT = "Captured by a previous adapter";
    public static final String DEVICE_PROFILING_METHOD_THIS_ADPT = "Captured by this adapter";
    public static final String DEVICE_PROFILING_METHOD_FIELD = "Device Profiling Method";
    // Contains "\n" line breaks, so the text spans several lines wherever it is shown with line
    // breaks kept.
    public static final String DEVICE_PROFILING_METHOD_FIELD_DESC = "When 'Include Device Profile' is enabled, this setting determines" +
            " whether the adapter will collect the device profile itself, or look for a device profile provided by another adapter that appears" +
            " earlier in the authentication flow.\n" +
            "If you manually added the device profiling script to an authentication page, select 'Captured by a previous adapter'.\n" +
            "Otherwise, select 'Captured by this adapter'.";
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD = "Device Profiling Timeout";
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds" +
            " that PingFederate waits for the device profiling script to collect device details." +
            " Applies only if 'Device Profiling Method' is 'Captured by this adapter'.";
    public static final String COOKIE_NAME_PREFIX_FIELD = "Cookie Name Prefix";
    // Built by concatenating PINGONE_RISK_DEVICE_PROFILE, so the stated default follows that
    // constant automatically, unlike the labels quoted literally elsewhere in this class.
    public static final String COOKIE_NAME_PREFIX_FIELD_DESC = "The name prefix of the cookie(s) that contains the device profile" +
            " captured by a previous adapter. Applies only if 'Device Profiling Method' is 'Captured by a previous adapter'." +
            " The default value is " + PINGONE_RISK_DEVICE_PROFILE + ".";
    // failure handling
    public static final String FAILURE_MODE_FIELD = "Failure Mode";
    // The two option texts of FAILURE_MODE_FIELD. FALLBACK_VALUE_FIELD_DESC quotes the second one
    // literally, and the fallback value matters only when it is selected.
    public static final String FAILURE_MODE_FAIL = "Fail";
    public static final String FAILURE_MODE_FALLBACK = "Continue with fallback policy decision";
    public static final String FAILURE_MODE_FIELD_DESC = "When PingOne Risk Management is unavailable or an error occurs," +
            " this setting determines whether the user's sign-on attempt should fail or continue with a pre-determined policy decision.";
    public static final String FALLBACK_VALUE_FIELD = "Fallback Policy Decision Value";
    public static final String FALLBACK_VALUE_FIELD_DESC = "The risk result" +
            " (for example, \"MEDIUM\", \"HIGH\", or \"unknown\") to use in the authentication policy when" +
            " the PingOne Risk Management service is unavailable or an error occurs, and 'Failure Mode' is" +
            " set to 'Continue with fallback policy decision'.";
    // connection settings
    public static final String REGION_FIELD = "Region";
    public static final String REGION_FIELD_DESC = "The region shown in your environment properties on the PingOne console." +
            " This determines which PingOne API service endpoints are used.";
    public static final String REQUEST_TIMEOUT_FIELD = "API Request Timeout";
    // States the contract for the field's value: a positive number is a limit in milliseconds, 0
    // turns the timeout off, and a negative value means the system defaults. Code that reads the
    // field has to keep to these three cases.
    public static final String REQUEST_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds that PingFederate allows when" +
            " establishing a connection with PingOne or waiting for a response to a request." +
            " A value of 0 disables the timeout." +
            " A negative value uses the PingFederate system defaults.";
    // proxy settings
    public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";
    public static final String PROXY_SETTINGS_FIELD_DESC = "Defines proxy settings for outbound HTTP requests.";
    // The three option texts of PROXY_SETTINGS_FIELD. The host and port help texts quote 'Custom',
    // because those two fields apply only to that option.
    public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";
    public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";
    public static final String PROXY_SETTINGS_CUSTOM = "Custom";
    public static final String PROXY_HOST_FIELD = "Custom Proxy Host";
    public static final String PROXY_HOST_FIELD_DESC = "The proxy server hostname to use when 'Proxy Settings' is set to 'Custom'.";
    public static final String PROXY_PORT_FIELD = "Custom Proxy Port";
    public static final String PROXY_PORT_FIELD_DESC = "The proxy server port to use when 'Proxy Settings' is set to 'Custom'.";
    // actions
    public static final String TEST_CONNECTION_ACTION = "Test PingOne Risk Management connection";
    public static final String TEST_CONNECTION_ACTION_DESC = "Perform a test connection to PingOne Risk Management to validate your configuration.";
    public static final String GET_RISK_POLICY_SETS_ACTION = "Get risk policies";
    public static final String GET_RISK_POLICY_SETS_ACTION_DESC = "Get available risk policies from PingOne Risk Management.";
}

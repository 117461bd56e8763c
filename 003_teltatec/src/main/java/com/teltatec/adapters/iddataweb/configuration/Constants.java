/*
 * Holds the adapter's string constants: configuration field labels and their help texts, option
 * labels, default endpoint paths, cookie and script defaults, and resource, template and
 * request-key names. Many help texts are built by concatenating other constants, so renaming a
 * field or option label also changes every description that quotes it. The class only carries
 * values; the private constructor throws, so even a reflective call to it fails.
 */
package com.teltatec.adapters.iddataweb.configuration;

/**
 * Every public constant here is a compile-time constant built from literals and other constants,
 * so Java inlines the values into classes that use them; those classes must be recompiled after a
 * value changes.
 */
public class Constants {

    private Constants() {
        throw new IllegalStateException("Constants class");
    }

    public static final String ID_DATAWEB_ADAPTER_DESCRIPTION = 
        "The ID DataWeb Adapter sends device profile and transaction information to ID DataWeb. ID DataWeb evaluates" +
            " the security risk and returns a recommendation to allow, step up, or deny the transaction. This allows" +
            " PingFederate to make intelligent policy decisions based on risk level.";

    public static final String RESOURCE_BUNDLE_BASE_NAME = "id-dataweb-messages";
    public static final String LANGUAGE_PACK_MESSAGES = "languagePackMessages";
    public static final String ID_DATAWEB_ADAPTER_TEMPLATE = "id-dataweb.adapter.template.html";
    public static final String ACTION = "action";
    public static final String UUID_NAME = "uuidName";
    public static final String UUID_VALUE = "uuidValue";
    public static final String PF_IDW_UUID = "pf.iwd.uuid";
    public static final String DEVICE_PROFILING_TIMEOUT = "deviceProfilingTimeout";
    public static final String DEVICE_PROFILING_SCRIPT_URL = "deviceProfilingScriptUrl";
    public static final String DEVICE_PROFILING_TYPE = "profilingType";
    public static final String SESSION_ID = "sessionId";
    /**
     * The default script URL carries placeholder organization and key values in its query, plus a
     * ${sessionId} token whose name matches SESSION_ID.
     */
    public static final String DEFAULT_DEVICE_PROFILING_SCRIPT_URL =
        "https://content.maxconnector.com/fp/tags.js" +
            "?org_id=YOUR_ORG_ID&api_key=YOUR_API_KEY&pageid=verify&session_id=${sessionId}";
    /**
     * Kept as a string like the other defaults; its help text below gives the unit as
     * milliseconds.
     */
    public static final String DEFAULT_DEVICE_PROFILING_TIMEOUT = "5000";
    public static final String DEFAULT_COOKIE_NAME = "idwUUID";
    public static final String DEFAULT_TOKEN_ENDPOINT = "/v1/token";
    /**
     * The default verify path, also quoted in VERIFY_ENDPOINT_FIELD_DESC.
     */
    public static final String DEFAULT_VERIFY_ENDPOINT = "/v1/flat/slverify";
    public static final String DEFAULT_TRUST_DEVICE_ENDPOINT = "/v1/trustdevice";

    /**
     * Private fragments used only to build the help texts. Each one begins by closing a quoted
     * name and ends by opening the next, so a text such as "'" + A + IS + B + "'" reads 'A' is
     * 'B'. A constant must be declared above any initializer that names it, because Java rejects
     * forward references by simple name in field initializers.
     */
    private static final String IS_SET_TO = "' is set to '";
    private static final String IS = "' is '";
    private static final String DEFAULT_VALUE_IS = "The default value is '";

    /**
     * Labels for the optional table that pairs incoming attribute names with user attributes sent
     * for verification.
     */
    public static final String INCOMING_ATTRIBUTE_NAME_FIELD = "Incoming Attribute Name";
    public static final String AXN_ATTRIBUTE_FIELD = "ID DataWeb User Attribute";
    public static final String OPTIONAL_AXN_ATTRIBUTES_TABLE = "Additional Verification Attributes (optional)";
    public static final String OPTIONAL_AXN_ATTRIBUTES_TABLE_DESC =
        "Optionally, you can send additional attributes to ID DataWeb for verification. To populate these ID DataWeb" +
            " parameters, map them " +
            "to attributes that are passed to this adapter instance from any source that appears earlier in your" +
            " PingFederate authentication policy.";

    /**
     * Labels for the optional table that maps response values, selected by JSON Pointer, to local
     * attributes.
     */
    public static final String LOCAL_ATTRIBUTE_FIELD = "Local Attribute";
    public static final String IDW_ATTRIBUTE_FIELD = "ID DataWeb API Attribute Mapping";
    public static final String OPTIONAL_IDW_ATTRIBUTES_TABLE = "ID DataWeb Response Mappings (optional)";
    public static final String OPTIONAL_IDW_ATTRIBUTES_TABLE_DESC =
        "Define local attributes to include in the attribute contract, and map them to a value from the ID DataWeb" +
            " response payload using " +
            "JSON Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries.";

    public static final String CLIENT_ID_FIELD = "Client ID";
    public static final String CLIENT_ID_FIELD_DESC = "The client ID assigned to your organization by ID DataWeb.";

    public static final String CLIENT_SECRET_FIELD = "Client Secret";
    public static final String CLIENT_SECRET_FIELD_DESC =
        "The client secret assigned to your organization by ID DataWeb.";

    public static final String IDW_BASE_URL_FIELD_DESC =
        "The fully-qualified hostname of the ID DataWeb API.";

    public static final String TRUST_DEVICE_ENDPOINT_FIELD = "Trust Device API Endpoint";
    /**
     * Resolves to "... The default value is '/v1/trustdevice'.", so changing
     * DEFAULT_TRUST_DEVICE_ENDPOINT updates this help text as well.
     */
    public static final String TRUST_DEVICE_ENDPOINT_FIELD_DESC =
        "The ID DataWeb API endpoint that updates a device to be trusted. " +
            DEFAULT_VALUE_IS + DEFAULT_TRUST_DEVICE_ENDPOINT + "'.";

    public static final String UPDATE_DEVICE_TRUST_FIELD = "Update Device Trust";
    public static final String UPDATE_DEVICE_TRUST_FIELD_DESC =
        "When enabled, PingFederate contacts the ID DataWeb API after a user signs on to mark the device as 'trusted'" +
            " for subsequent sign on attempts.";

    /**
     * Its help text names the 'Update Device Trust' label as literal text, not through
     * UPDATE_DEVICE_TRUST_FIELD, so renaming that label does not update this text.
     */
    public static final String UPDATE_DEVICE_TRUST_PER_USER_FIELD = "Update Device Trust Using User Consent";
    public static final String UPDATE_DEVICE_TRUST_PER_USER_FIELD_DESC =
        "When the user selects 'This is my device' in a previous adapter such as the HTML Form Adapter, PingFederate" +
            " contacts the ID DataWeb API after the user signs on to mark the device as 'trusted' for subsequent" +
            " sign on attempts. This works in conjunction with the 'Update Device Trust' setting.";

    public static final String API_KEY_FIELD = "Update Device Trust API Key";
    public static final String API_KEY_FIELD_DESC =
        "The API key assigned to your organization by ID DataWeb.";

    public static final String DEVICE_PROFILING_TIMEOUT_FIELD = "Device Profiling Timeout";
    /**
     * The two option labels for the profiling method; later descriptions embed them by reference
     * to state which option they apply to.
     */
    public static final String DEVICE_PROFILING_METHOD_PREVIOUS_ADPT = "Captured by a previous adapter";
    public static final String DEVICE_PROFILING_METHOD_THIS_ADPT = "Captured by this adapter";
    public static final String DEVICE_PROFILING_METHOD_FIELD = "Device Profiling Method";
    /**
     * Names both method options through their constants, so relabelling an option keeps this text
     * in step.
     */
    public static final String DEVICE_PROFILING_METHOD_FIELD_DESC =
        "The stage of authentication during which device details are collected. If you added device profiling to an" +
            " authentication page that appears earlier in your sign-on flow than this " +
            "ID DataWeb IdP Adapter, select '" + DEVICE_PROFILING_METHOD_PREVIOUS_ADPT +
            "'. Otherwise, select '" + DEVICE_PROFILING_METHOD_THIS_ADPT + "' to have this ID DataWeb IdP Adapter " +
            "instance collect the device details.";

    /**
     * Resolves to "... Applies only if 'Device Profiling Method' is 'Captured by this adapter'.",
     * built from the IS fragment.
     */
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD_DESC =
        "The amount of time in milliseconds that PingFederate waits for the ID DataWeb scripts to collect device" +
            " details. Applies only if '" + DEVICE_PROFILING_METHOD_FIELD + IS + DEVICE_PROFILING_METHOD_THIS_ADPT +
            "'.";

    public static final String COOKIE_NAME_FIELD = "Cookie Name";
    /**
     * Combines both fragments and resolves to "... Applies only if 'Device Profiling Method' is
     * 'Captured by a previous adapter'. The default value is 'idwUUID'."
     */
    public static final String COOKIE_NAME_FIELD_DESC =
        "The name of the cookie that contains the device profile identifier used by a previous adapter." +
            " Applies only if '" + DEVICE_PROFILING_METHOD_FIELD + IS + DEVICE_PROFILING_METHOD_PREVIOUS_ADPT +
            "'. " + DEFAULT_VALUE_IS + DEFAULT_COOKIE_NAME + "'.";

    /**
     * Declared after IDW_BASE_URL_FIELD_DESC, which is legal because that description does not
     * reference this label.
     */
    public static final String IDW_BASE_URL_FIELD = "ID DataWeb Base URL";

    public static final String FAILURE_MODE_FIELD = "Failure Mode";
    /**
     * The two failure-mode option labels; the fallback label is quoted inside
     * FALLBACK_VALUE_FIELD_DESC.
     */
    public static final String FAILURE_MODE_FAIL = "Fail";
    public static final String FAILURE_MODE_FALLBACK = "Continue with fallback policy decision";
    public static final String FAILURE_MODE_FIELD_DESC =
        "When ID DataWeb is unavailable or an error occurs, this setting determines whether the user\u2019s sign-on" +
            " attempt should fail or continue with a pre-determined policy decision.";

    public static final String FALLBACK_VALUE_FIELD = "Fallback Policy Decision Value";
    /**
     * Ends with "... and 'Failure Mode' is set to 'Continue with fallback policy decision'.",
     * built from IS_SET_TO.
     */
    public static final String FALLBACK_VALUE_FIELD_DESC =
        "The policy decision (for example, 'obligation', 'deny', or 'unknown') to use in the authentication policy " +
            "when ID DataWeb is unavailable or an error occurs, and '" +
            FAILURE_MODE_FIELD + IS_SET_TO + FAILURE_MODE_FALLBACK + "'.";

    public static final String TOKEN_ENDPOINT_FIELD = "Token API Endpoint";
    /**
     * Resolves to "... The default value is '/v1/token'."
     */
    public static final String TOKEN_ENDPOINT_FIELD_DESC =
        "The ID DataWeb API endpoint that issues access tokens. " +
            DEFAULT_VALUE_IS + DEFAULT_TOKEN_ENDPOINT + "'.";

    public static final String VERIFY_ENDPOINT_FIELD = "Verify API Endpoint";
    public static final String VERIFY_ENDPOINT_FIELD_DESC =
        "The ID DataWeb API endpoint that performs one time verification. " +
            DEFAULT_VALUE_IS + DEFAULT_VERIFY_ENDPOINT + "'.";

    public static final String DEVICE_PROFILING_SCRIPT_URL_FIELD = "Device Profiling Script URL";
    /**
     * Embeds the whole default script URL, placeholders included, after the applies-only-if clause
     * for 'Captured by this adapter'.
     */
    public static final String DEVICE_PROFILING_SCRIPT_URL_FIELD_DESC =
        "The URL of the ID DataWeb script that performs device profiling. Applies only if '" +
            DEVICE_PROFILING_METHOD_FIELD + IS + DEVICE_PROFILING_METHOD_THIS_ADPT +
            "'. " + DEFAULT_VALUE_IS + DEFAULT_DEVICE_PROFILING_SCRIPT_URL + "'.";

    public static final String READ_TIMEOUT_FIELD = "API Request Timeout";
    /**
     * The meaning of zero and negative values is stated here only as help text; the code that
     * applies the timeout is elsewhere.
     */
    public static final String READ_TIMEOUT_FIELD_DESC =
        "The amount of time in milliseconds that PingFederate waits for the ID DataWeb APIs to respond to requests." +
            " A value of 0 disables the timeout. A negative value uses the PingFederate system defaults.";

    public static final String CONNECTION_TIMEOUT_FIELD = "Connection Timeout";
    public static final String CONNECTION_TIMEOUT_FIELD_DESC =
        "The amount of time in milliseconds that PingFederate allows to establish a connection with the ID DataWeb" +
            " APIs. A value of 0 disables the timeout. A negative value uses the PingFederate system defaults.";

    public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";
    /**
     * Option labels for the proxy setting; PROXY_SETTINGS_FIELD_DESC quotes the system-defaults
     * label as the default.
     */
    public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";
    public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";
    public static final String PROXY_SETTINGS_CUSTOM = "Custom";
    public static final String PROXY_SETTINGS_FIELD_DESC =
        "Defines proxy settings for outbound HTTP requests. The default value is '" + PROXY_SETTINGS_SYSTEM_DEFAULTS + "'.";

    public static final String PROXY_HOST_FIELD = "Custom Proxy Host";
    /**
     * Both custom proxy descriptions quote the 'Custom' option through IS_SET_TO, reading "when
     * 'Proxy Settings' is set to 'Custom'".
     */
    public static final String PROXY_HOST_FIELD_DESC =
        "The proxy server hostname to use when '" + PROXY_SETTINGS_FIELD + IS_SET_TO + PROXY_SETTINGS_CUSTOM +
            "'. This field is blank by default.";

    public static final String PROXY_PORT_FIELD = "Custom Proxy Port";
    public static final String PROXY_PORT_FIELD_DESC =
        "The proxy server port to use when '" + PROXY_SETTINGS_FIELD + IS_SET_TO + PROXY_SETTINGS_CUSTOM +
            "'. This field is blank by default.";

    public static final String VERIFY_HTTPS_HOSTNAME_FIELD = "Verify HTTPS Hostname";
    public static final String VERIFY_HTTPS_HOSTNAME_FIELD_DESC =
        "When a connection is established with ID DataWeb, PingFederate matches the target hostname against the names " +
            "stored inside the server's X.509 certificate. This security measure ensures that PingFederate is " +
            "connecting to the correct server.";

    /**
     * Label and help text for the action that runs a test connection from the configuration
     * screen.
     */
    public static final String TEST_IDW_CONNECTION_ACTION = "Test ID DataWeb connection";

    public static final String TEST_IDW_CONNECTION_ACTION_DESC = "Perform a test connection to ID DataWeb" +
        " to validate your configuration.";
}

/*
 * Holds the fixed strings of the iovation adapter: a general description, a message bundle name, a
 * template file name, a few lowercase keys, and, for each configurable setting, a display label
 * paired with its help text. Several help texts quote other constants' values word for word, such
 * as option labels, the default cookie prefix and the default endpoint, so editing one of those
 * values means editing the quoting text too. Every member is a compile-time constant, and the
 * class cannot be instantiated.
 */
package com.teltatec.adapters.iovation.configuration;

public class IovationAdapterConstants {

    /**
     * The concatenated pieces form a single compile-time constant, so the joined sentence is what
     * callers see; each piece ends with a space so the words do not run together.
     */
    public static final String IOVATION_ADAPTER_DESCRIPTION =
            "The iovation Adapter works with iovation FraudForce to provide a risk assessment to allow PingFederate to " +
            "make intelligent policy decisions. Based on this risk assessment, iovation returns a recommendation to " +
            "allow, review, or deny the transaction.";

    /**
     * Holds only a bare base name, with no locale suffix and no file extension.
     */
    public static final String RESOURCE_BUNDLE_BASE_NAME = "iovation-messages";

    public static final String IOVATION_ADAPTER_TEMPLATE = "iovation.adapter.template.html";

    /**
     * These four values are lowercase dotted or camelCase identifiers rather than display labels,
     * and are kept apart from the user-facing text below.
     */
    public static final String PF_IOVATION_BLACKBOX = "pf.iovation.blackbox";
    public static final String ACTION = "action";
    public static final String TIMEOUT = "timeout";
    public static final String LANGUAGE_PACK_MESSAGES = "languagePackMessages";

    /**
     * The braces hold a placeholder whose name matches SUBSCRIBER_ID; replacing it with a
     * subscriber ID such as 12345 gives /fraud/v1/subs/12345/checks. Renaming either the
     * placeholder or SUBSCRIBER_ID breaks that match, and FRAUD_CHECK_API_ENDPOINT_DESC repeats
     * this exact path.
     */
    public static final String DEFAULT_FRAUD_CHECK_API_ENDPOINT = "/fraud/v1/subs/${subscriberId}/checks";
    /**
     * BLACKBOX_COOKIE_NAME_PREFIX_DESCRIPTION spells out this same default in its text, so a
     * change here has to be mirrored there.
     */
    public static final String DEFAULT_BLACKBOX_COOKIE_NAME_PREFIX = "iovation_bb";

    /**
     * Name and help text of the first table setting; its two column labels are ATTRIBUTE_NAME and
     * IOVATION_API_ATTRIBUTE_NAME.
     */
    public static final String TRANSACTION_INSIGHT_PARAMETERS_TABLE_NAME = "Optional Transaction Insight Parameters";

    public static final String TRANSACTION_INSIGHT_PARAMETERS_TABLE_DESC =
            "Optionally, you can send additional transaction attributes to iovation along with the device attributes " +
            "to use when you create business rules in iovation. For a complete list of attributes that you can " +
            "populate, see the \"attribute\" column of \"Transaction Insight Parameters\" in the iovation " +
            "FraudForce documentation. To populate these iovation parameters, map them to attributes that are " +
            "passed to this adapter instance from earlier in the PingFederate authentication policy path.";

    public static final String ATTRIBUTE_NAME = "Incoming Attribute Name";
    public static final String IOVATION_API_ATTRIBUTE_NAME = "iovation API Attribute Parameter";

    /**
     * Name and help text of the second table setting, whose columns are LOCAL_ATTRIBUTE and
     * IOVATION_ATTRIBUTE; the help text ends with a trailing space.
     */
    public static final String OPTIONAL_IOVATION_ATTRIBUTES_TABLE_NAME = "Optional iovation Attributes";

    public static final String OPTIONAL_IOVATION_ATTRIBUTES_TABLE_DESC = "Define local attributes, and map them to a " +
                                                                         "remote attribute using JSON Pointer (RFC " +
                                                                         "6901) syntax. Click 'Add a new row ...' to " +
                                                                         "add multiple entries. ";

    public static final String LOCAL_ATTRIBUTE = "Local Attribute";
    public static final String IOVATION_ATTRIBUTE = "iovation API Attribute Mapping";

    /**
     * Each setting below is a FIELD label followed by its DESC help text, and the pairs are
     * matched only by naming convention.
     */
    public static final String IOVATION_SUBSCRIBER_ID_FIELD = "Subscriber ID";
    public static final String IOVATION_SUBSCRIBER_ID_DESC =
            "The Subscriber ID number assigned to your organization by iovation.";
    public static final String IOVATION_SUBSCRIBER_ACCOUNT_FIELD = "Subscriber Account";
    public static final String IOVATION_SUBSCRIBER_ACCOUNT_DESC = "The Subscriber Account provided by iovation.";
    public static final String IOVATION_SUBSCRIBER_PASSCODE_FIELD = "Subscriber Passcode";
    public static final String IOVATION_SUBSCRIBER_PASSCODE_DESC =
            "The Subscriber Passcode assigned to your organization by iovation.";
    public static final String IOVATION_INTEGRATION_POINT_FIELD = "iovation Integration Point";
    public static final String IOVATION_INTEGRATION_POINT_DESC =
            "The iovation integration point associated with the rule set that you want to use.";
    public static final String IOVATION_API_BASE_URL_FIELD = "iovation API Base URL";
    public static final String IOVATION_API_BASE_URL_DESC = "The fully-qualified hostname of the iovation API.";

    /**
     * This setting offers exactly two option labels, the next two constants.
     * DEVICE_DETAILS_COLLECTION_METHOD_DESC, BLACKBOX_COOKIE_NAME_PREFIX_DESCRIPTION and
     * DEVICE_DETAILS_COLLECTION_TIMEOUT_DESC quote these labels in double quotes, so renaming an
     * option leaves those texts out of date.
     */
    public static final String DEVICE_DETAILS_COLLECTION_METHOD_FIELD = "Device Profiling Method";

    public static final String DEVICE_DETAILS_COLLECTION_METHOD_FIRST_FACTOR = "Captured by a previous adapter";

    public static final String DEVICE_DETAILS_COLLECTION_METHOD_POST_FIRST_FACTOR = "Captured by this adapter";

    public static final String DEVICE_DETAILS_COLLECTION_METHOD_DESC =
            "The stage of authentication during which device details are collected. If you " +
                                                                        "added device profiling to an authentication " +
                                                                        "page that appears earlier in your sign-on " +
                                                                        "flow than this iovation IdP Adapter, select " +
                                                                        "\"Captured by a previous adapter\". Otherwise," +
                                                                        " select \"Captured by this adapter\" to have " +
                                                                        "this iovation IdP Adapter instance collect " +
                                                                        "the device details.";

    /**
     * The help text ties this field to the FIRST_FACTOR option label and the default prefix, and
     * both are copied as literal text rather than built from those constants.
     */
    public static final String BLACKBOX_COOKIE_NAME_PREFIX_FIELD = "Blackbox Cookie Name Prefix";
    public static final String BLACKBOX_COOKIE_NAME_PREFIX_DESCRIPTION =
            "The prefix of the cookie(s) that contains the iovation blackbox captured by a previous adapter. Applies " +
            "only if Device Profiling Method is \"Captured by a previous adapter\". This field overrides the " +
            "default value of iovation_bb.";

    /**
     * The value is in milliseconds, and the help text ties it to the POST_FIRST_FACTOR option
     * label quoted word for word.
     */
    public static final String DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD = "Device Profiling Timeout";
    public static final String DEVICE_DETAILS_COLLECTION_TIMEOUT_DESC =
            "The amount of time in milliseconds that " +
                                                                        "PingFederate waits for the iovation scripts " +
                                                                        "to collect device details. Applies only if " +
                                                                        "Device Profiling Method is \"Captured by this " +
                                                                        "adapter\".";

    /**
     * The default path quoted in the help text is a literal copy of
     * DEFAULT_FRAUD_CHECK_API_ENDPOINT, including the placeholder.
     */
    public static final String FRAUD_CHECK_API_ENDPOINT_FIELD = "Fraud Check API Endpoint";
    public static final String FRAUD_CHECK_API_ENDPOINT_DESC =
            "The iovation REST Fraud Check API " +
                                                               "endpoint that assesses risk for transactions based " +
                                                               "on the device and transaction details. This field " +
                                                               "overrides the default value of " +
                                                               "/fraud/v1/subs/${subscriberId}/checks.";

    /**
     * Two option labels follow. CUSTOM_TRANSACTION_RISK_RESULT_VALUE_DESC quotes the
     * FAILURE_MODE_CUSTOM label, so the two must stay identical.
     */
    public static final String FAILURE_MODE_FIELD = "Failure Mode";

    public static final String FAILURE_MODE_HARD = "Fail";

    public static final String FAILURE_MODE_CUSTOM = "Continue with fallback risk result";

    public static final String FAILURE_MODE_DESC = "When iovation is unavailable or an error occurs, this setting " +
                                                   "determines whether the user\u2019s sign-on attempt should fail or " +
                                                   "continue with a pre-determined risk result.";

    /**
     * The example results in the help text, review, deny and unknown, are free text only, and
     * nothing in this class restricts the value to them.
     */
    public static final String CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD = "Fallback Risk Result Value";
    public static final String CUSTOM_TRANSACTION_RISK_RESULT_VALUE_DESC =
            "The risk result (for " +
                                                                           "example, \"review\", \"deny\", or " +
                                                                           "\"unknown\") to use in the " +
                                                                           "authentication policy when iovation is " +
                                                                           "unavailable or an error occurs, and Failure" +
                                                                           " Mode is set to \"Continue with fallback " +
                                                                           "risk result\".";

    /**
     * The help text gives three ranges, positive in milliseconds, 0 for no timeout, and negative
     * for system defaults, but these are only stated in text; no constant here encodes them.
     */
    public static final String READ_TIMEOUT_FIELD = "API Request Timeout";
    public static final String READ_TIMEOUT_DESC =
            "The amount of time in milliseconds that PingFederate waits for the " +
                                                   "iovation APIs to respond to requests. " +
                                                   "A value of 0 disables the timeout. A negative value uses the " +
                                                   "PingFederate system defaults.";

    /**
     * Uses the same three-range wording as READ_TIMEOUT_DESC, so the two texts should be changed
     * together.
     */
    public static final String CONNECTION_TIMEOUT_FIELD = "Connection Timeout";
    public static final String CONNECTION_TIMEOUT_DESC =
            "The amount of time in milliseconds that " +
                                                         "PingFederate allows to establish a connection with the " +
                                                         "iovation APIs. " +
                                                         "A value of 0 disables the timeout. A negative value uses " +
                                                         "the PingFederate system defaults.";

    /**
     * Three option labels follow, and the host and port help texts refer to the
     * PROXY_SETTINGS_CUSTOM label by its literal text Custom.
     */
    public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";
    public static final String PROXY_SETTINGS_FIELD_DESC = "Defines proxy settings for outbound HTTP requests.";

    public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";

    public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";

    public static final String PROXY_SETTINGS_CUSTOM = "Custom";

    public static final String PROXY_HOST_FIELD = "Custom Proxy Host";
    public static final String PROXY_HOST_FIELD_DESC = "The proxy server hostname to use when Proxy Settings is set " +
                                                       "to Custom.";
    public static final String PROXY_PORT_FIELD = "Custom Proxy Port";
    public static final String PROXY_PORT_FIELD_DESC = "The proxy server port to use when Proxy Settings is set to " +
                                                       "Custom.";

    /**
     * The help text describes a hostname check against the server certificate; no code in this
     * class performs or toggles it.
     */
    public static final String VERIFY_HTTPS_HOSTNAME_FIELD = "Verify HTTPS Hostname";
    public static final String VERIFY_HTTPS_HOSTNAME_DESC =
            "When a connection is established with iovation, PingFederate" +
                                                            " matches the target hostname against the names stored " +
                                                            "inside the server's X.509 certificate. " +
                                                            "This security measure ensures that PingFederate is " +
                                                            "connecting to the correct server.";

    /**
     * Label and help text for a test action, as opposed to a stored setting.
     */
    public static final String TEST_IOVATION_CONNECTION_ACTION = "Test iovation connection";
    public static final String TEST_IOVATION_CONNECTION_ACTION_DESC = "Perform a test connection to iovation to " +
                                                                      "validate your configuration.";

    /**
     * Must equal the name inside ${...} in DEFAULT_FRAUD_CHECK_API_ENDPOINT so that the
     * placeholder can be matched by this key.
     */
    public static final String SUBSCRIBER_ID = "subscriberId";

    /**
     * The constructor is private, so no other class can create an instance or call it from a
     * subclass constructor; throwing also makes a reflective call fail instead of producing an
     * object.
     */
    private IovationAdapterConstants() {
        throw new IllegalStateException("Constants class");
    }
}

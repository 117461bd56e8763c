/*
 * Holds the string constants for an Azure password credential validator: labels, descriptions and
 * defaults for its configuration fields, the proxy mode choices, and the parameter names used in a
 * token request. All members are static, and the constructor throws, so the class is never
 * instantiated.
 */
package com.teltatec.adapters.pcv.azure;

public class AzurePasswordCredentialValidatorConstants
{
	/**
	 * Throwing here, not just keeping the constructor private, means instantiation through
	 * reflection fails as well.
	 */
	private AzurePasswordCredentialValidatorConstants()
	{
		throw new IllegalStateException("Constants");
	}

	public static final String TOKEN_BASE_URL_FIELD = "Microsoft Login Base URL";

	public static final String DEFAULT_TOKEN_BASE_URL = "https://login.microsoftonline.com/";

	/**
	 * Each description concatenates its default, so the help text follows the default when it
	 * changes. These are compile-time constants, so classes using them must be recompiled after an
	 * edit.
	 */
	public static final String TOKEN_BASE_URL_DESC = "The base URL used by Microsoft for any authentication calls. The default URL is '"
			+ DEFAULT_TOKEN_BASE_URL + "'.";

	public static final String TOKEN_ENDPOINT_FIELD = "Microsoft Token Endpoint";

	/**
	 * The default endpoint starts with a slash, while the default base URL ends with one.
	 */
	public static final String DEFAULT_TOKEN_ENDPOINT = "/oauth2/v2.0/token";

	public static final String TOKEN_ENDPOINT_DESC = "The endpoint used by Microsoft to retrieve an access token. The default endpoint is '"
			+ DEFAULT_TOKEN_ENDPOINT + "'.";

	public static final String USER_ATTRIBUTES_ENDPOINT_FIELD = "User Attributes Endpoint";

	public static final String DEFAULT_USER_ATTRIBUTES_ENDPOINT = "https://graph.microsoft.com/v1.0/me";

	public static final String USER_ATTRIBUTES_ENDPOINT_FIELD_DESC = "The endpoint used to retrieve user attributes. The default endpoint is '"
			+ DEFAULT_USER_ATTRIBUTES_ENDPOINT + "'.";

	public static final String GROUP_MEMBERSHIP_ENDPOINT_FIELD = "Group Membership Endpoint";

	public static final String DEFAULT_GROUP_MEMBERSHIP_ENDPOINT = "https://graph.microsoft.com/v1.0/me/memberOf";

	public static final String GROUP_MEMBERSHIP_ENDPOINT_FIELD_DESC = "The endpoint used to retrieve group membership info. The default endpoint is '"
			+ DEFAULT_GROUP_MEMBERSHIP_ENDPOINT + "'.";

	public static final String READ_TIMEOUT_FIELD = "Read Timeout";

	public static final String READ_TIMEOUT_LABEL = "API Request Timeout";

	public static final String READ_TIMEOUT_DESC = "The amount of time in milliseconds that PingFederate waits for Microsoft APIs to respond to requests. A value of 0 disables the timeout.";

	/**
	 * This field keeps its name but is described as deprecated in favour of the field labelled by
	 * READ_TIMEOUT_LABEL.
	 */
	public static final String HIDDEN_CONNECTION_TIMEOUT_FIELD = "Connection Timeout";

	public static final String HIDDEN_CONNECTION_TIMEOUT_FIELD_DESC = "Deprecated. Replaced by 'API Request Timeout'.";

	public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";

	public static final String PROXY_SETTINGS_FIELD_DESC = "Defines proxy settings for outbound HTTP requests.";

	/**
	 * These three values are the proxy modes. Only the Custom mode gives meaning to the host and
	 * port fields below.
	 */
	public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";

	public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";

	public static final String PROXY_SETTINGS_CUSTOM = "Custom";

	public static final String PROXY_HOST_FIELD = "Custom Proxy Host";

	public static final String PROXY_HOST_FIELD_DESC = "The proxy server hostname to use when Proxy Settings is set to Custom.";

	public static final String PROXY_PORT_FIELD = "Custom Proxy Port";

	public static final String PROXY_PORT_FIELD_DESC = "The proxy server port to use when Proxy Settings is set to Custom.";

	/**
	 * These are the standard OAuth 2.0 token request parameter names, so their exact spelling
	 * matters.
	 */
	public static final String CLIENT_ID = "client_id";

	public static final String GRANT_TYPE = "grant_type";

	public static final String USERNAME = "username";

	public static final String PASSWORD = "password";

	public static final String CLIENT_SECRET = "client_secret";

	public static final String SCOPE = "scope";

	public static final String TENANT_ID = "tenant_id";

	/**
	 * This scope value asks Microsoft Graph for the application's statically configured default
	 * permissions.
	 */
	public static final String DEFAULT = "https://graph.microsoft.com/.default";

}

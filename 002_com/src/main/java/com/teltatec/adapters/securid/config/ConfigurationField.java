/*
 * Defines each configuration field the adapter exposes, each with a display label, help text and
 * an optional default value. The two-argument constructor leaves the default null, and the
 * three-argument one stores the given string. Defaults are always stored as strings, so numbers
 * and booleans must be parsed by whoever reads them. Two defaults come from other enums'
 * getValue() text, so they follow any change to those enums.
 */
package com.teltatec.adapters.securid.config;

import com.teltatec.adapters.securid.client.SecurityKeyType;

public enum ConfigurationField {
	FAILOVER_SERVER_HOSTNAME(
			"RSA Base API URL",
			""),

	VERIFY_FAILOVER_SERVER_HOSTNAME(
			"Verify HTTPS Hostname",
			"When a connection is established with the RSA Authentication API, PingFederate matches the target hostname against the names stored inside the server's X.509 certificate. This security measure ensures that PingFederate is connecting to the correct server. "),

	FAILOVER_SERVERS(
			"Failover Servers",
			"Specify alternate RSA Authentication Manager servers to be used as a failover when the primary is unreachable. When a failover server is also unavailable, requests will be directed to the next server in priority according to the ordering of the entries. When the primary server is determined to be online requests will resume regular processing."),

	AUTHENTICATION_AGENT(
			"RSA Authentication Agent",
			"The authentication agent configured in RSA Authentication Manager to be used as the client identifier."),

	RSA_BASE_API_URL(
			"RSA Base API URL",
			"The base URL of the primary RSA Authentication Manager including the hostname, port number and REST URL root path. For example: https://<RSA_AUTHENTICATION_MANAGER_HOST_NAME>:<REST_API_PORT>/mfa/v1_1."),

	RSA_API_ACCESS_KEY(
			"RSA Access Key",
			"A unique string that the RSA Authentication Manager generates and uses as a shared secret with REST API clients."),

	RSA_API_ACCESS_ID(
			"RSA Access ID",
			"A unique string that the RSA Authentication Manager uses to identify individual REST API clients. If the Security Key Type is HMAC, it is required."),

	/**
	 * The default "5" is stored as text, so callers must parse it before treating it as a retry
	 * count.
	 */
	CHALLENGE_RETRIES(
			"Challenge Retries",
			"The maximum number of times a user will be asked to try again when authentication fails.",
			"5"),

	/**
	 * The default is the value string of SecurityKeyType.ACCESS_KEY, read when this enum is first
	 * loaded, so renaming that value changes this default too.
	 */
	SECURITY_KEY_TYPE(
			"Security Key Type",
			"The method of security key authentication to use against the RSA Authentication REST API. If Access Key is enabled the plain key will be used. If HMAC is enabled an HMAC calculated from the Access Key, a hash of the request body, the Access ID, and other request-specific information will be used.",
			SecurityKeyType.ACCESS_KEY.getValue()),
			
	LOGOUT_PATH(
			"Logout Path",
			"Path on the PingFederate server to end a user's IdP session. Must include the initial slash (example: /mylogoutpath). (Resulting URL will be http[s]://<pf_host>:<port>/ext<Logout Path>)."),

	LOGOUT_REDIRECT(
			"Logout Redirect",
			"A fully qualified URL, usually at the SP, to which a user will be redirected after logout (applicable only when Logout Path is set above). When provided, this URL takes precedence over any Logout Template specified below."),

	LOGOUT_TEMPLATE(
			"Logout Template",
			"HTML template (in <pf_home>/server/default/conf/template) to render after logout (applicable only when Logout Path is set above and if Logout Redirect is not provided).",
			"idp.logout.success.page.template.html"),

	AUTHN_CONTEXT(
			"Authentication Context Value",
			"Additional information provided to the SP to assess the level of confidence in the assertion. This value will override the default authentication context used by the adapter."),

	/**
	 * The default "5000" is in milliseconds and is kept as a string until a caller parses it.
	 */
	API_REQUEST_TIMEOUT(
			"API Request Timeout",
			"The amount of time in milliseconds that PingFederate waits for the RSA Authentication API to respond to requests. A value of 0 disables the timeout.",
			"5000"),

	/**
	 * Uses the same millisecond string format as API_REQUEST_TIMEOUT, with an identical "5000"
	 * default.
	 */
	CONNECTION_TIMEOUT(
			"Connection Timeout",
			"The amount of time in milliseconds that PingFederate allows to establish a connection with the RSA Authentication API. A value of 0 disables the timeout.",
			"5000"),

	/**
	 * The default is "System Defaults", the exact text ProxySettings.lookup matches, so looking up
	 * this default yields SYSTEM_DEFAULTS.
	 */
	PROXY_SETTINGS(
			"Proxy Settings",
			"Defines proxy settings for outbound HTTP requests.",
			ProxySettings.SYSTEM_DEFAULTS.getValue()),

	CUSTOM_PROXY_HOST(
			"Custom Proxy Host",
			"The proxy server hostname to use when Proxy Settings is set to Custom."),

	CUSTOM_PROXY_PORT(
			"Custom Proxy Port",
			"The proxy server port to use when Proxy Settings is set to Custom."),

	VERIFY_HTTPS_HOSTNAME(
			"Verify HTTPS Hostname",
			"When a connection is established with the RSA Authentication API, PingFederate matches the target hostname against the names stored inside the server's X.509 certificate. This security measure ensures that PingFederate is connecting to the correct server."),

	TEST_RSA_CONNECTION(
			"Test Connection",
			"Perform a test connection to the RSA Authentication API to validate your configuration."),

	/**
	 * The default is the string "false", not a Boolean, so callers compare or parse it.
	 */
	OVERRIDE_USERNAME(
			"Override Internal User ID",
			"Overrides the default username that is submitted to the backend credential authenticator. The default username used to login will continue to be displayed in the template to the user.",
			"false"),

	/**
	 * The default here is an empty string, unlike the null that two-argument constants get, so
	 * callers checking for "no default" must handle both.
	 */
	OVERRIDE_USERNAME_ATTRIBUTE(
			"Internal User ID Attribute",
			"Optional attribute name that is part of the chained attributes passed to this adapter during authentication policy. This will be used as backend credential ID if \"Override Internal User ID\" is enabled. The attribute name is case sensitive and must be available from a prior adapter in the authentication policy.",
			"");


	/**
	 * These three fields are set only in the constructors and never changed afterwards.
	 */
	private String label;
	private String description;
	private String defaultValue;

	/**
	 * Used by constants that have no default, for example RSA_BASE_API_URL, whose
	 * getDefaultValue() therefore returns null.
	 */
	ConfigurationField(String label, String description) {
		this.label = label;
		this.description = description;
		this.defaultValue = null;
	}

	ConfigurationField(String label, String description, String defaultValue) {
		this.label = label;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns null for any constant built with the two-argument constructor, so callers that fill
	 * in defaults must check for null first.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

}

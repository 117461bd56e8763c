/*
 * Holds the session keys, configuration field labels, default values and shared validator
 * instances that the adapter classes look up by name. OpenIDConfigurationValidator reads
 * configuration values by these exact field-label strings. HttpHelper combines the session and
 * error-parameter keys to find a resume URL and to build error redirects.
 */
package com.teltatec.adapters.openid.utils;

import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * Stores constants used in the PingFederate OpenID Relying Party Adapter implementation.
 */
public class Constants {

	/** For storing session state. */
	public static final String SESSION_PREFIX = "OpenIDAuthenticationAdapter.";
	
	/**
	 * Appended to SESSION_PREFIX, this gives the session key 'OpenIDAuthenticationAdapter.resume',
	 * which HttpHelper.handleError reads when no error URL is set.
	 */
	public static final String RESUME = "resume";

	/**
	 * These are dotted 'openid.' key names, separate from the readable field labels further down.
	 */
	public static final String OPENID_IDENTIFIER = "openid.identifier";
	public static final String OPENID_TARGET = "openid.target";
	public static final String OPENID_DOMAIN = "openid.domain";
	public static final String OPENID_ERROR_URL = "openid.errorURL";

	public static final String OPENID_PF_BASE_URL = "openid.pfBaseURL";
	public static final String OPENID_REALM = "openid.realm";
	public static final String OPENID_AXSCHEMA_LIST = "openid.axschema.list";
	
	public static final String OPENID_PAPE_EXTENSION = "openid.pape.extension";	
	public static final String OPENID_PAPE_MAX_AGE = "openid.pape.max.age";
	public static final String OPENID_PAPE_AUTH_POLICY_LIST = "openid.pape.auth.policy.list";
	public static final String OPENID_PAPE_AUTH_LEVEL_LIST = "openid.pape.auth.level.list";
	
	public static final String OPENID_2_ONLY = "openid.2.only";

	public static final String OPENID_SREG10_EXTENSION = "openid.sreg10.extension";
	public static final String OPENID_SREG11_EXTENSION = "openid.sreg11.extension";
	public static final String OPENID_AX10_EXTENSION = "openid.ax10.extension";
	public static final String OPENID_AX10_ATTR_LIST = "openid.ax10.attr.list";

	public static final String ADAPTER_VERSION			= "1.3";
	public static final String ADAPTER_NAME 			= "OpenID IdP Adapter " + ADAPTER_VERSION;
	public static final String ADAPTER_DESCRIPTION 		= "This adapter uses OpenID for Web authentication.";
	
	/**
	 * These are relative paths with a leading slash, so they can be appended directly to a base
	 * URL with no trailing slash, such as the one getBaseUrlFromRequest builds.
	 */
	public static final String CHALLENGE_SERVLET = "/pf-openid-idp-consumer-app/challenge";
	public static final String DEFAULT_ERROR_URL = "/pf-openid-idp-consumer-app/error.html";

	/**
	 * Created once when the class loads and shared through these static fields.
	 */
	public static final RequiredFieldValidator REQUIRED_FIELD_VALIDATOR = new RequiredFieldValidator();
	public static final HttpURLValidator HTTP_URL_VALIDATOR = new HttpURLValidator();
	/**
	 * Built with 0 and Integer.MAX_VALUE as its bounds, so negative numbers fall outside its
	 * range.
	 */
	public static final IntegerValidator INTEGER_VALIDATOR = new IntegerValidator(0, Integer.MAX_VALUE);

	/**
	 * Attribute names. Those from nickname onward are reused as the left-hand names in
	 * AX10_DEFAULT_ATTRIBUTE_LIST.
	 */
	public static final String ATTR_OPENID = "openid";
	public static final String ATTR_NICKNAME = "nickname";
	public static final String ATTR_EMAIL = "email";
	public static final String ATTR_FULL_NAME = "fullname";
	public static final String ATTR_FIRST_NAME = "firstname";
	public static final String ATTR_LAST_NAME = "lastname";
	public static final String ATTR_DOB = "dob";
	public static final String ATTR_GENDER = "gender";
	public static final String ATTR_POSTCODE = "postcode";
	public static final String ATTR_COUNTRY = "country";
	public static final String ATTR_LANGUAGE = "language";
	public static final String ATTR_TIMEZONE = "timezone";
	
	public static final String ATTR_PAPE_RESPONSE = "paperesponse";
	
	public static final String EXTENDED_ATTRIBUTES = "extendedAttributes";

	// Authentication context information to be sent to the SP
	public static final String FIELD_NAME_AUTHN_CTX = "Authentication Context Value";
	public static final String DESC_AUTHN_CTX = "Additional information provided to the SP " + 
			"to assess the level of confidence in the assertion.";
	
	public static final String LOGOUT_PATH = "/Logout";
	public static final String LOGGEDOUT_FLAG = "loggedout";
	
	/**
	 * Labels of configuration fields. OpenIDConfigurationValidator passes these to getFieldValue,
	 * so renaming one changes which field is read.
	 */
	public static final String TARGET_TYPE_FIELD_NAME = "OpenID Provider";
	public static final String DOMAIN_FIELD_NAME = "Domain Name";
	public static final String OPENID_ERROR_URL_FIELD_NAME = "Error URL";
	public static final String PF_BASE_URL_FIELD_NAME = "PF Base Url";
	public static final String REALM_FIELD_NAME = "Realm";
	/**
	 * The validator reads Logout URL from the main fields, but Perform Logout from the advanced
	 * fields.
	 */
	public static final String LOGOUT_URL_FIELD_NAME = "Logout URL";
	public static final String PERFORM_LOGOUT_FIELD_NAME = "Perform Logout";
		
	public static final String OPENID_PROVIDER_LIST_TABLE_NAME = "OpenID Providers";
	/**
	 * Holds the same text as TARGET_TYPE_FIELD_NAME. They are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public static final String OPENID_PROVIDER_FIELD_NAME = "OpenID Provider";
	public static final String OPENID_PROVIDER_TYPE_FIELD_NAME = "Provider List Type";
	
	/**
	 * The validator reads PAPE 1.0 and the three extension flags from the advanced fields, but
	 * reads the PAPE policy from the main fields.
	 */
	public static final String PAPE_EXTENSION_FIELD_NAME = "PAPE 1.0";
	public static final String PAPE_MAX_AGE_FIELD_NAME = "PAPE Max Auth Age";
	public static final String PAPE_AUTH_POLICY_FIELD_NAME = "PAPE Authentication Policy";
	public static final String PAPE_AUTH_LEVEL_FIELD_NAME = "PAPE Authentication Level";
	public static final String OPENID_20_ONLY_FIELD_NAME = "OpenID 2.0 Only";
	public static final String SREG10_EXTENSION_FIELD_NAME = "SREG 1.0";
	public static final String SREG11_EXTENSION_FIELD_NAME = "SREG 1.1";
	public static final String AX10_EXTENSION_FIELD_NAME = "AX 1.0";
	public static final String AX10_ATTR_LIST_FIELD_NAME = "AX Attribute List";

	public static final String AX10_DEFAULT_ATTRIBUTE_LIST = 
		ATTR_NICKNAME        + ",http://axschema.org/namePerson/friendly " +
		ATTR_EMAIL           + ",http://axschema.org/contact/email " +
		ATTR_FULL_NAME       + ",http://axschema.org/namePerson " +
		ATTR_FIRST_NAME      + ",http://axschema.org/namePerson/first " +
		ATTR_LAST_NAME       + ",http://axschema.org/namePerson/last " +
		ATTR_DOB             + ",http://axschema.org/birthDate " + 
		ATTR_GENDER          + ",http://axschema.org/person/gender " + 
		ATTR_POSTCODE        + ",http://axschema.org/contact/postalCode/home " + 
		ATTR_COUNTRY         + ",http://axschema.org/contact/country/home " + 
		ATTR_LANGUAGE        + ",http://axschema.org/pref/language " +
		ATTR_TIMEZONE        + ",http://axschema.org/pref/timezone";
	
	public static final String DISCOVERED = "discovered";
	
	/**
	 * The query parameter name under which HttpHelper.handleError passes the error text to the
	 * error URL or the resume URL.
	 */
	public static final String ERROR_URL_PARAMETER_NAME_ERROR_MESSAGE = "errorMessage";
	public static final String RETURN_PATH = "/validate";
	/**
	 * When PAPE 1.0 is on and the policy field contains this URI, the validator rejects any
	 * enabled SREG 1.0, SREG 1.1 or AX 1.0 extension.
	 */
	public static final String ICAM_NOPII_URI = "http://www.idmanagement.gov/schema/2009/05/icam/no-pii.pdf";

	public static final String OPENID_SYSTEM_MIN_ASSOC_ENC = "openid.minAssocSessEnc";
	public static final String OPENID_SYSTEM_PREF_ASSOC_ENC = "openid.prefAssocSessEnc";
	public static final String OPENID_SYSTEM_FAILED_ASSOC_EXPIRE = "openid.failedAssocExpire";
	public static final String OPENID_SYSTEM_IMMEDIATE_AUTH = "openid.immediateAuth";
	public static final String OPENID_SYSTEM_MAX_ASSOC_ATTEMPTS = "openid.maxAssocAttempts";
	public static final String OPENID_SYSTEM_MAX_NONCE_AGE = "openid.maxNonceAge";
	public static final String OPENID_SYSTEM_ASSOC_LOCK_INTERVAL = "openid.preExpiryAssocLockInterval";	
	public static final String OPENID_SYSTEM_START_SSO_URL = "openid.startSSOUrl";

}

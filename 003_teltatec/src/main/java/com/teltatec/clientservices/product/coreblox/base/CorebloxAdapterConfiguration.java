package com.teltatec.clientservices.product.coreblox.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.ClientCertKeypairFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * Defines the configuration fields for the CoreBlox adapter.
 */
public class CorebloxAdapterConfiguration {
    /** Configuration name for the base URL used for calling to the CoreBlox Token Service. */
    public static final String COREBLOX_SERIVCE_URL_FIELD_NAME = "CoreBlox URL";

    /** Configuration description for the base URL used for calling to the CoreBlox Token Service. */
    public static final String COREBLOX_SERIVCE_URL_FIELD_DESC = "The URL for the CoreBlox Token Service.";

    /** Configuration name for the client certificate used for calling to the CoreBlox Token Service. */
    public static final String COREBLOX_SERIVCE_CLIENT_CERT_FIELD_NAME = "Client certificate";

    /** Configuration description for the client certificate used for calling to the CoreBlox Token Service. */
    public static final String COREBLOX_SERIVCE_CLIENT_CERT_FIELD_DESC = "The client certificate used for "
        + "authenticating calls to the CoreBlox Token Service.";

    /** Configuration name for whether the server certificate should be validated against the remote host. */
    public static final String COREBLOX_SERIVCE_SERVER_CERT_VALIDATE_HOSTNAME_FIELD_NAME = "Validate CoreBlox "
            + "Certificate Hostname";

    /** Configuration description for whether the server certificate should be validated against the remote host. */
    public static final String COREBLOX_SERIVCE_SERVER_CERT_VALIDATE_HOSTNAME_FIELD_DESC = "If enabled, the hostname "
            + "of the server certificate presented by the CoreBlox Token Service must match the hostname of the CoreBlox URL.  "
            + "If the CoreBlox Token Service is accessed over localhost, it may make sense to disable hostname validation.";

    /** Configuration name for the name of the requested token type. */
    public static final String COREBLOX_TOKEN_TYPE_NAME = "CoreBlox TokenType";

    /** Configuration description for the name of the requested token type. */
    public static final String COREBLOX_TOKEN_TYPE_NAME_DESC = "The Token Type to be returned from the CoreBlox Token Service.";

    /** Configuration name for the name of the session cookie. */
    public static final String COREBLOX_COOKIE_NAME_FIELD_NAME = "Cookie Name";

    /** Configuration description for the name of the session cookie. */
    public static final String COREBLOX_COOKIE_NAME_FIELD_DESC = "The cookie name to be used when reading and writing cookies"
           + " that contain the token to be used with the CoreBlox Token Service.";

    /** Configuration name for the domain of the session cookie. */
    public static final String COREBLOX_COOKIE_DOMAIN_FIELD_NAME = "Cookie Domain";

    /** Configuration description for the domain of the session cookie. */
    public static final String COREBLOX_COOKIE_DOMAIN_FIELD_DESC = "The domain name to be used when writing cookies back to the response.  "
           + "The browser compares this value to the domain of subsequent requests to determine if the cookie should be submitted.  A blank value "
           + "will use the domain name of the request.  When sharing cookie across sub-domains, this value should be prefixed with a period.  For example: .corp.example";

    /** Configuration name for the path of the session cookie. */
    public static final String COREBLOX_COOKIE_PATH_FIELD_NAME = "Cookie Path";

    /** Configuration description for the path of the session cookie. */
    public static final String COREBLOX_COOKIE_PATH_FIELD_DESC = "The path to be used when writing cookies back to the response.  "
           + "The browser compares this value to the path of subsequent requests to determine if the cookie should be submitted.  The root (/) "
           + "directory is the default.";

    /** Configuration name for the Secure flag of the session cookie. */
    public static final String COREBLOX_COOKIE_SECURE_FIELD_NAME = "Cookie Secure Flag";

    /** Configuration description for the Secure flag of the session cookie. */
    public static final String COREBLOX_COOKIE_SECURE_FIELD_DESC = "If true, cookies will be written with the Secure flag.  "
           + "The browser only submits Secure cookies on subsequent HTTPS requests.";

    /** Configuration name for the error page redirect URL. */
    public static final String COREBLOX_ERROR_URL_NAME = "Error URL";

    /** Configuration description for the error page redirect URL. */
    public static final String COREBLOX_ERROR_URL_DESC = "Enter a URL for redirecting the user if there are errors: for example, incorrect parameters in the link. " +
        "This URL may contain query parameters. The URL has an errorMessage query parameter appended to it, which contains a brief description of the error " +
        "that occurred. The error page can optionally display this message on the screen to provide guidance on remedying the problem. When employing the " +
        "errorMessage query parameter in a custom error page, adhere to Web-application security best practices to guard against common content injection " +
        "vulnerabilities. If no URL is specified, the appropriate default error landing page appears. (For more information, see Customizing User-Facing " +
        "Screens in the PingFederate Administrator's Manual.) Note: If you define an error redirect URL, errors are sent to the error URL as well as logged " +
        "in the PingFederate server log, but are not logged to the PingFederate audit log.";

    /** Configuration name for the expected value of the Cookie when the user has been logged out. */
    public static final String COREBLOX_LOGGED_OUT_COOKIE_NAME = "Logged-Out Cookie value";

    /** Configuration description for the expected value of the Cookie when the user has been logged out. */
    public static final String COREBLOX_LOGGED_OUT_COOKIE_DESC = "The expected value of the Cookie when the user has been logged out.";

    /** Logged out cookie value */
    public static final String COREBLOX_LOGGED_OUT_COOKIE_DEFAULT_VALUE = "LOGGEDOFF";

    /**
     * Every *_NAME constant is both the label shown in the admin console and the key that
     * configure() uses to read the stored value. Renaming one orphans values already saved under
     * the old label.
     */
    public static final String COREBLOX_HTTPONLY_NAME = "HTTP Only Flag";

    public static final String COREBLOX_HTTPONLY_DESC = "Sets a flag for the cookie that it can only be " +
    		"read via HTTP requests and disallows Javascript to access the cookie. Note: not all browsers respect the HTTP Only flag.";
    
    public static final String COREBLOX_URI_RESOURCE = "Resource";

    public static final String COREBLOX_URI_INSTANCE = "Instance";

	public static final String COREBLOX_URI_ACTION = "Action";

	public static final String COREBLOX_URI_RESOURCE_DESC = "The resource that is protected by the " +
	"agent (e.g. '/protected_resource/').";
	
	public static final String COREBLOX_URI_INSTANCE_DESC = "Refers to the name of the agent instance " +
	"(e.g. 'local_webagent').";
	
	public static final String COREBLOX_URI_ACTION_DESC = "The action to take when evaluating requests " +
	"against the policy server (e.g. 'GET', 'POST', or 'PUT').";
	
	public static final String COREBLOX_AUTHORIZE_RESOURCE_NAME = "Perform Authorize Request";

	public static final String COREBLOX_AUTHORIZE_RESOURCE_DESC = "Check this checkbox if you want to make authorization " +
		"requests to CoreBlox. The three fields 'Instance', 'Resource', and 'Action' must be given values.";
	
	public static final String COREBLOX_PF_BASE_URL_NAME = "PingFederate Base URL";
	public static final String COREBLOX_PF_BASE_URL_DESC = "The base URL for PingFederate. If specified, this value is used " +
	"for creating the return URL if the Cookie Provider URL is specified.";
	
	public static final String COREBLOX_COOKIE_PROVIDER_URL_NAME = "Cookie Provider URL";
	public static final String COREBLOX_COOKIE_PROVIDER_URL_DESC = "The URL for the cookie provider where PingFederate should redirect " +
		"the request if the session cookie is in a separate domain. This service must be protected by CoreBlox and would simply redirect back " +
		"to the PingFederate resumePath. ";
	public static final String COREBLOX_COOKIE_PROVIDER_TARGET_NAME = "Cookie Provider Target Parameter";
	public static final String COREBLOX_COOKIE_PROVIDER_TARGET_DESC = "The name of parameter used to send the return URL for cookie provider.";
	
	public static final String COREBLOX_SESSION_COOKIE_PREFIX_NAME = "Session Cookie Prefix";
	public static final String COREBLOX_SESSION_COOKIE_PREFIX_DESC = "The prefix added in front of the session cookie.";
	
	public static final String COREBLOX_REMOVE_SESSION_COOKIE_PREFIX_NAME = "Remove Session Cookie Prefix";
	public static final String COREBLOX_REMOVE_SESSION_COOKIE_PREFIX_DESC = "If checked, the prefix specified in 'Session Cookie Prefix' will be removed.";
	
	/**
	 * The constant names say "refresh", but the label reads "Disable Refresh Session Cookie".
	 * Checked means refreshing is turned off, and that boolean is passed as-is to
	 * CookieConfiguration.
	 */
	public static final String COREBLOX_REFRESH_SESSION_COOKIE_NAME = "Disable Refresh Session Cookie";
	public static final String COREBLOX_REFRESH_SESSION_COOKIE_DESC = "If checked, session cookies will not be refreshed upon validation.";
	
    /** Resume path. */
    public String getResumePathParameter() { return RESUME_PATH_PARAMETER; }
    
    /** Error message parameter.*/
    public String getErrorMessageParameter() { return ERROR_MESSAGE_PARAMETER; }
    
    /** Partner IdP Entity ID parameter.*/
    public String getPartnerIdpEntityIdParameter() { return PARTNER_IDP_ENTITY_ID_PARAMETER; }

    /** Attribute Name for the username attribute. */
    public static final String ATTR_NAME_USERID = "userId";

    /** Attribute Name for the qualifier of the username attribute. */
    public static final String ATTR_NAME_USERID_QUALIFIER = "userId-qualifier";
    
    /** Attribute Name for the "instance" attribute. */
    public static final String ATTR_NAME_INSTANCE = "uri.instance";

    /** Attribute Name for the resource field attribute. */
    public static final String ATTR_NAME_RESOURCE = "uri.resource";
    
    /** Attribute Name for the "action" field attribute. */
    public static final String ATTR_NAME_ACTION = "uri.action";

    /** The name used for the resume path input parameter. */
    private static final String RESUME_PATH_PARAMETER = "resumePath";

    /** The name used for the error message input parameter. */
    private static final String ERROR_MESSAGE_PARAMETER = "errorMessage";
    
    /** The name used for the partner IdP entity ID parameter. */
    private static final String PARTNER_IDP_ENTITY_ID_PARAMETER = "partnerIdpEntityId";

    /** Keeps track of the CoreBlox connection information. */
    private com.teltatec.clientservices.product.coreblox.base.CorebloxConnectionManager connectionManager;

    /** Keeps track of the Session Cookie. */
    private com.teltatec.clientservices.product.coreblox.base.CookieManager cookieManager;

    /** Used to get the user information from the connection manager. */
    private com.teltatec.clientservices.product.coreblox.base.UserSessionManager sessionManager;

    /** Keeps track of the error page redirect URL. */
    private String errorUrl;

    /** Keeps track of the expected value of the Cookie when the user has been logged out. */
    public String loggedOutCookieValue;
    
    /** Keeps track of whether to run an authorize request on the CoreBlox server */
    public boolean authorizeResource;

    /** Keeps track of the extended attribute names defined in the adapter's contract. */
    private Set<String> extendedAttributeNames = null;
    
    /** Keeps track of the PingFederate Base URL. */
    private String pfBaseUrl; 
    
    /** Keeps track of the Cookie Provider URL. */
    private String cookieProviderUrl;
    
    /** Keeps track of the Cookie Provider Target parameter name. */
    private String cookieProviderTarget;
    
    /** Keeps track of the Session Cookie Prefix */
    private String cookiePrefix;

    /** Keeps track of whether to remove the session cookie prefix */
    private boolean removeCookiePrefix;
    
    /** Validator for required fields. */
    protected static final RequiredFieldValidator REQUIRED_VALIDATOR = new RequiredFieldValidator();
    
	/**
	 * These lowercase keys index uriFields and are separate from the console labels "Instance",
	 * "Resource" and "Action". The getters and any caller of getUriFields must use these keys.
	 */
	public final static String uriInstanceKey = "instance";
	public final static String uriResourceKey = "resource";
	public final static String uriActionKey = "action";
	/**
	 * Stays null until configure() or setUriFields runs. getResource, getInstance and getAction
	 * dereference it, so calling them earlier throws NullPointerException.
	 */
	Map<String, String> uriFields;

	/**
     * @param cookieManager Sets the cookie manager to the source instance.
     */
    public void setCookieManager(com.teltatec.clientservices.product.coreblox.base.CookieManager cookieManager) {
        // configure() builds its own CookieManager, so a manager set here is replaced on the next
        // configure().
        this.cookieManager = cookieManager;
    }

    /**
     * @return Returns the instance of the cookieManager from this configuration instance.
     */
    public com.teltatec.clientservices.product.coreblox.base.CookieManager getCookieManager() {
        return cookieManager;
    }

    /**
     * @param sessionManager Sets the session manager for the source instance.
     */
    public void setSessionManager(com.teltatec.clientservices.product.coreblox.base.UserSessionManager sessionManager) {
        // configure() builds its own UserSessionManager from the new connection manager, so a
        // manager set here is replaced on the next configure().
        this.sessionManager = sessionManager;
    }

    /**
     * @return Retrieves the session manager instance for this configuration.
     */
    public com.teltatec.clientservices.product.coreblox.base.UserSessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * @return The error page redirect url.
     */
    public String getErrorUrl() {
        return errorUrl;
    }
    
    /**
     * @return The expected value of the Cookie when the user has been logged out.
     */
    public String getLoggedOutCookieValue() {
        return loggedOutCookieValue;
    }
    
    /**
     * @return Whether to run an Authorize request.
     */
    public boolean getAuthorizeResource() {
    	return authorizeResource;
    }
    
    /**
     * Sets the extended attribute names defined in the adapter's contract.
     */
    public void setExtendedAttributeNames(Set<String> extendedAttributeNames) {
    	// configure() overwrites this with config.getAdditionalAttrNames(), so a value set here
    	// lasts only until the next configure().
    	this.extendedAttributeNames = extendedAttributeNames;
    }

    /**
     * @return Return the extended attribute names defined in the adapter's contract.
     */
    public Set<String> getExtendedAttributeNames() {
    	return extendedAttributeNames;
    }
    
    /**
     * @return Return the value of the CoreBlox "Resource" field.
     */
    public String getResource() {
    	return uriFields.get(uriResourceKey);
    }
    
    /**
     * @return Return the value of the CoreBlox "Instance" field.
     */
    public String getInstance() {
    	return uriFields.get(uriInstanceKey);
    }
    
    /**
     * @return Return the value of the CoreBlox "Action" field.
     */
    public String getAction() {
    	return uriFields.get(uriActionKey);
    }
    
    /**
     * Returns the live map, not a copy, so changes made by a caller show up in getResource,
     * getInstance and getAction.
     */
    public Map<String, String> getUriFields() {
    	return uriFields;
    }
    
    /** 
     * Set a map of the values in the three CoreBlox URI fields.
     * @param map A map with the keys: "instance", "resource", "action"
     */
    public void setUriFields(Map<String, String> map) {
    	// Stores the caller's map reference. Later changes to that map are seen here, and a map
    	// missing one of the three keys makes the matching getter return null.
    	this.uriFields = map;
    }
    
    /**
     * @return Return the value of the PingFederate Base URL field.
     */
    public String getPFBaseUrl() {
    	return pfBaseUrl;
    }

    /**
     * @return Return the value of the Cookie Provider URL field.
     */
    public String getCookieProviderUrl() {
    	return cookieProviderUrl;
    }
    
    /**
     * @return Return the value of the Cookie Provider Target field.
     */
    public String getCookieProviderTarget() {
    	return cookieProviderTarget;
    }

    /**
     * @return Return the value of the Session Cookie Prefix field.
     */
    public String getCookiePrefix() {
    	return cookiePrefix;
    }

    public boolean getRemoveCookiePrefix() {
    	return removeCookiePrefix;
    }
    
    /**
     * Builds a {@link AdapterConfigurationGuiDescriptor} instance describing
     * the adapter's configuration fields.
     */
    protected AdapterConfigurationGuiDescriptor getAdapterConfigurationGuiDescriptor(
		String description) {
        AdapterConfigurationGuiDescriptor adapterConfGuiDesc = new AdapterConfigurationGuiDescriptor();
        adapterConfGuiDesc.setDescription(description);

        setFieldDescriptors(adapterConfGuiDesc);

        // This validator is added to the whole descriptor, not to a single field, so it is the
        // place for checks that span more than one field.
        adapterConfGuiDesc.addValidator(new com.teltatec.clientservices.product.coreblox.base.CorebloxAdapterConfigurationValidator());
        return adapterConfGuiDesc;
    }

    /**
     * Get specifically versioned adapter name for display in admin console.
     *
     * @param adapterName  The base display name for this adapter
     * @return             The versioned adapter name to display
     */
    public String getVersionedAdapterName(String adapterName) {
    	// Implementation-Version comes from the jar manifest. When it is absent, string
    	// concatenation yields the text "null". For example, "CoreBlox Adapter" with version 2.1
    	// gives "CoreBlox Adapter 2.1", and with no version it gives "CoreBlox Adapter null".
    	Package plugin = CorebloxAdapterConfiguration.class.getPackage();
        String version = plugin.getImplementationVersion();
        return adapterName + " " + version;
    }

    /**
     * Sets field descriptors for the adapter.
     *
     * @param guiConfigDescriptor The configuration GUI
     *        descriptor object that needs to be populated.
     */
    private static void setFieldDescriptors(AdapterConfigurationGuiDescriptor guiConfigDescriptor) {
        // Required and checked as an HTTP URL. The same value becomes the base address given to
        // CorebloxConnectionManager.
        TextFieldDescriptor textfield = new TextFieldDescriptor(COREBLOX_SERIVCE_URL_FIELD_NAME,
                COREBLOX_SERIVCE_URL_FIELD_DESC, false);
        textfield.addValidator(new RequiredFieldValidator());
        textfield.addValidator(new HttpURLValidator());
        guiConfigDescriptor.addField(textfield);

        CheckBoxFieldDescriptor checkboxField = new CheckBoxFieldDescriptor(
        		COREBLOX_SERIVCE_SERVER_CERT_VALIDATE_HOSTNAME_FIELD_NAME,
        		COREBLOX_SERIVCE_SERVER_CERT_VALIDATE_HOSTNAME_FIELD_DESC);
        // Hostname validation is on unless an administrator turns it off, for example for a
        // localhost token service.
        checkboxField.setDefaultValue(true);

        guiConfigDescriptor.addField(checkboxField);

        ClientCertKeypairFieldDescriptor clientCertField = new ClientCertKeypairFieldDescriptor(
    		COREBLOX_SERIVCE_CLIENT_CERT_FIELD_NAME,
    		COREBLOX_SERIVCE_CLIENT_CERT_FIELD_DESC);
        // Required because every call to the token service is authenticated with this client
        // certificate.
        clientCertField.addValidator(new RequiredFieldValidator());

        guiConfigDescriptor.addField(clientCertField);

        textfield = new TextFieldDescriptor(COREBLOX_TOKEN_TYPE_NAME, COREBLOX_TOKEN_TYPE_NAME_DESC, false);
        textfield.addValidator(new RequiredFieldValidator());
        // Pre-filled but still required, so clearing it fails validation. The value is passed to
        // UserSessionManager as the requested token type.
        textfield.setDefaultValue("SMSESSION");
        guiConfigDescriptor.addField(textfield);

        textfield = new TextFieldDescriptor(COREBLOX_COOKIE_NAME_FIELD_NAME, COREBLOX_COOKIE_NAME_FIELD_DESC, false);
        // Required, with no default: the adapter cannot read or write the session cookie without a
        // name.
        textfield.addValidator(new RequiredFieldValidator());

        guiConfigDescriptor.addField(textfield);

        // No validator, so this may stay blank. The description says a blank value means the
        // request's own domain, and a leading period shares the cookie across sub-domains.
        textfield = new TextFieldDescriptor(COREBLOX_COOKIE_DOMAIN_FIELD_NAME, COREBLOX_COOKIE_DOMAIN_FIELD_DESC, false);

        guiConfigDescriptor.addField(textfield);
        
        textfield = new TextFieldDescriptor(COREBLOX_COOKIE_PATH_FIELD_NAME, COREBLOX_COOKIE_PATH_FIELD_DESC, false);
        textfield.addValidator(new RequiredFieldValidator());
        // Required, and defaults to the root path so the cookie is sent for every path on the
        // host.
        textfield.setDefaultValue("/");
        guiConfigDescriptor.addField(textfield);

        CheckBoxFieldDescriptor checkboxfield = new CheckBoxFieldDescriptor(COREBLOX_COOKIE_SECURE_FIELD_NAME, COREBLOX_COOKIE_SECURE_FIELD_DESC);
        // Defaults to true, so the cookie is only returned on HTTPS requests unless an
        // administrator unchecks it.
        checkboxfield.setDefaultValue(true);
        guiConfigDescriptor.addField(checkboxfield);
        
        // There is no RequiredFieldValidator here. The description allows a blank value, which
        // means the default error landing page is used.
        textfield = new TextFieldDescriptor(COREBLOX_ERROR_URL_NAME, COREBLOX_ERROR_URL_DESC, false);
        textfield.addValidator(new HttpURLValidator(), true);
        textfield.setSize(80);
        guiConfigDescriptor.addField(textfield);
        
        textfield = new TextFieldDescriptor(COREBLOX_LOGGED_OUT_COOKIE_NAME, COREBLOX_LOGGED_OUT_COOKIE_DESC, false);
        // Pre-filled with LOGGEDOFF and required. A cookie carrying this value is read as a
        // logged-out session.
        textfield.setDefaultValue(COREBLOX_LOGGED_OUT_COOKIE_DEFAULT_VALUE);
        textfield.addValidator(new RequiredFieldValidator());
        guiConfigDescriptor.addField(textfield);
        
        CheckBoxFieldDescriptor httpOnlyField = new CheckBoxFieldDescriptor(COREBLOX_HTTPONLY_NAME, COREBLOX_HTTPONLY_DESC);
        // Defaults to true, so scripts in the browser cannot read the session cookie unless an
        // administrator unchecks it.
        httpOnlyField.setDefaultValue(true);
        guiConfigDescriptor.addField(httpOnlyField);

        CheckBoxFieldDescriptor authorizeResourceField = new CheckBoxFieldDescriptor(COREBLOX_AUTHORIZE_RESOURCE_NAME, COREBLOX_AUTHORIZE_RESOURCE_DESC);
        // Off by default, so no authorization request is made until this box is checked and the
        // three URI fields are filled in.
        authorizeResourceField.setDefaultValue(false);
        guiConfigDescriptor.addAdvancedField(authorizeResourceField);
        
        // None of the three URI fields has a RequiredFieldValidator, because they only matter when
        // "Perform Authorize Request" is checked. A rule that ties them to that checkbox needs all
        // fields at once, so it belongs in the descriptor-level validator.
        TextFieldDescriptor resourceTextfield = new TextFieldDescriptor(COREBLOX_URI_RESOURCE, COREBLOX_URI_RESOURCE_DESC, false);
        guiConfigDescriptor.addAdvancedField(resourceTextfield);

        TextFieldDescriptor instanceTextfield = new TextFieldDescriptor(COREBLOX_URI_INSTANCE, COREBLOX_URI_INSTANCE_DESC, false);
        guiConfigDescriptor.addAdvancedField(instanceTextfield);

        TextFieldDescriptor actionTextfield = new TextFieldDescriptor(COREBLOX_URI_ACTION, COREBLOX_URI_ACTION_DESC, false);
        guiConfigDescriptor.addAdvancedField(actionTextfield);
        
        // Optional. The description says it is used to build the return URL only when a Cookie
        // Provider URL is also configured.
        textfield = new TextFieldDescriptor(COREBLOX_PF_BASE_URL_NAME, COREBLOX_PF_BASE_URL_DESC, false);
        textfield.addValidator(new HttpURLValidator(), true);
        textfield.setSize(80);
        guiConfigDescriptor.addAdvancedField(textfield);
        
        // Optional. When set, the request goes to this provider, which must be protected by
        // CoreBlox and redirect back to the resumePath.
        textfield = new TextFieldDescriptor(COREBLOX_COOKIE_PROVIDER_URL_NAME, COREBLOX_COOKIE_PROVIDER_URL_DESC, false);
        textfield.addValidator(new HttpURLValidator(), true);
        textfield.setSize(80);
        guiConfigDescriptor.addAdvancedField(textfield);
        
        // Names the parameter that carries the return URL to the cookie provider, so it only has
        // an effect together with the Cookie Provider URL.
        textfield = new TextFieldDescriptor(COREBLOX_COOKIE_PROVIDER_TARGET_NAME, COREBLOX_COOKIE_PROVIDER_TARGET_DESC, false);
        textfield.setSize(80);
        guiConfigDescriptor.addAdvancedField(textfield);
        
        textfield = new TextFieldDescriptor(COREBLOX_SESSION_COOKIE_PREFIX_NAME, COREBLOX_SESSION_COOKIE_PREFIX_DESC, false);
        guiConfigDescriptor.addAdvancedField(textfield);
        
        checkboxfield = new CheckBoxFieldDescriptor(COREBLOX_REMOVE_SESSION_COOKIE_PREFIX_NAME, COREBLOX_REMOVE_SESSION_COOKIE_PREFIX_DESC);
        // Only meaningful when "Session Cookie Prefix" holds a value, and off by default.
        checkboxfield.setDefaultValue(false);
        guiConfigDescriptor.addAdvancedField(checkboxfield);

        
        checkboxfield = new CheckBoxFieldDescriptor(COREBLOX_REFRESH_SESSION_COOKIE_NAME, COREBLOX_REFRESH_SESSION_COOKIE_DESC);
        checkboxfield.setDefaultValue(false);
        guiConfigDescriptor.addAdvancedField(checkboxfield);
    }

    /**
     * Receives configuration information from the GUI. Called when adapter
     * instance is configured to retrieve required configuration information.
     *
     * @param config         Contains updated config info from the UI
     */
    public void configure(Configuration config) {
        // Each call replaces every manager and URI value. References taken from the getters before
        // a reconfigure keep pointing at the previous instances.
        connectionManager = new com.teltatec.clientservices.product.coreblox.base.CorebloxConnectionManager(
    		config.getFieldValue(COREBLOX_SERIVCE_URL_FIELD_NAME),
    		config.getFieldValue(COREBLOX_SERIVCE_CLIENT_CERT_FIELD_NAME),
    		config.getBooleanFieldValue(COREBLOX_SERIVCE_SERVER_CERT_VALIDATE_HOSTNAME_FIELD_NAME));

        // The logged-out value passed here is read from the same field as loggedOutCookieValue
        // below. The cookie manager and getLoggedOutCookieValue therefore always agree after
        // configure().
        cookieManager = new com.teltatec.clientservices.product.coreblox.base.CookieManager(new com.teltatec.clientservices.product.coreblox.base.CookieConfiguration(
                		config.getFieldValue(COREBLOX_COOKIE_NAME_FIELD_NAME), 
                		config.getFieldValue(COREBLOX_COOKIE_DOMAIN_FIELD_NAME),
        				config.getFieldValue(COREBLOX_COOKIE_PATH_FIELD_NAME),
        				config.getBooleanFieldValue(COREBLOX_COOKIE_SECURE_FIELD_NAME),
        				config.getFieldValue(COREBLOX_LOGGED_OUT_COOKIE_NAME),
        				config.getBooleanFieldValue(COREBLOX_HTTPONLY_NAME),
        				config.getBooleanFieldValue(COREBLOX_REFRESH_SESSION_COOKIE_NAME)));

        // Built after connectionManager because it receives that instance, so the two steps cannot
        // be swapped.
        sessionManager = new com.teltatec.clientservices.product.coreblox.base.UserSessionManager(connectionManager,
        	config.getFieldValue(COREBLOX_TOKEN_TYPE_NAME));
        
        // Holds whatever the configuration returns for a blank Error URL. Callers decide when to
        // fall back to the default error page.
        errorUrl = config.getFieldValue(COREBLOX_ERROR_URL_NAME);
        loggedOutCookieValue = config.getFieldValue(COREBLOX_LOGGED_OUT_COOKIE_NAME);
        extendedAttributeNames = config.getAdditionalAttrNames();
        // The advanced fields are registered with addAdvancedField, so they are read back through
        // getAdvancedFields() and not through config.getFieldValue. A field moved between the
        // basic and advanced lists must be changed both here and in setFieldDescriptors.
        pfBaseUrl = config.getAdvancedFields().getFieldValue(COREBLOX_PF_BASE_URL_NAME);
        cookieProviderUrl = config.getAdvancedFields().getFieldValue(COREBLOX_COOKIE_PROVIDER_URL_NAME);
        cookieProviderTarget = config.getAdvancedFields().getFieldValue(COREBLOX_COOKIE_PROVIDER_TARGET_NAME);
        cookiePrefix = config.getAdvancedFields().getFieldValue(COREBLOX_SESSION_COOKIE_PREFIX_NAME);
        // Read together with cookiePrefix from the advanced fields. Removing the prefix has no
        // effect when no prefix is configured.
        removeCookiePrefix = config.getAdvancedFields().getBooleanFieldValue(COREBLOX_REMOVE_SESSION_COOKIE_PREFIX_NAME);
        authorizeResource = config.getAdvancedFields().getBooleanFieldValue(COREBLOX_AUTHORIZE_RESOURCE_NAME);
        
        // A fresh map is created on every configure(), so any map supplied earlier through
        // setUriFields is discarded. Blank advanced fields are stored under their key with
        // whatever value the configuration returns for them.
        uriFields = new HashMap<String, String>();
        uriFields.put(uriActionKey, config.getAdvancedFields().getFieldValue(COREBLOX_URI_ACTION));
        uriFields.put(uriInstanceKey, config.getAdvancedFields().getFieldValue(COREBLOX_URI_INSTANCE));
        uriFields.put(uriResourceKey, config.getAdvancedFields().getFieldValue(COREBLOX_URI_RESOURCE));
    }
}

/*
 * Gathers the fixed names, help texts, auth-type values, HTTP header names and shared validator
 * instances used by the IWA adapter's configuration screens and validators.
 * IWAConfigurationValidator reads the auth-type field, the NTLM table and the node index field by
 * these names. FieldLengthValidator checks usernames against the length limit here, and
 * NODE_INDEX_VALIDATOR is a shared NodeIndexValidator. Each validator is a single static instance,
 * so every field that uses one shares the same object.
 */
package com.teltatec.adapters.iwa.idp;

import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class Constants {

    /**
     * NTLMSSP is the signature that begins every NTLM protocol message; this constant is visible
     * only within the package and to subclasses.
     */
    protected static final String NTLM_TOKEN_PREFIX = "NTLMSSP";

    public static final String ADAPTER_NAME = "IWA IdP Adapter 3.2.1";
    
    public static final String ADAPTER_DESCRIPTION = "This adapter uses Integrated Windows Authentication (IWA) to leverage a AD Domain/Realm login for Web authentication.";

    /**
     * The field name is itself a jcifs property key, and the same holds for the cache policy field
     * below.
     */
    public static final String FIELD_NAME_TIMEOUT = "jcifs.smb.client.soTimeout";
    public static final String DESC_TIMEOUT = "Length of time, in milliseconds, after which sockets are closed to prevent the client from holding server resources unnecessarily.  NTLM Authentication only.";

    public static final String FIELD_NAME_CACHE_POLICY = "jcifs.netbios.cachePolicy";
    public static final String DESC_CACHE_POLICY = "When a NetBIOS name is resolved with the NbtAddress class it is cached to reduce redundant name queries. This property controls how long, in seconds, these names are cached. The default is 30 seconds, 0 is no caching, and -1 is forever. NTLM Authentication only.";

    public static final String ATTR_NAME_USERNAME = "Username";
    /**
     * Holds the same text as FIELD_NAME_DOMAIN_NAME, so the attribute and the field share one
     * name.
     */
    public static final String ATTR_NAME_DOMAIN = "Domain/Realm Name";
    
    /**
     * These are the three values of the enabled-authentication-types field;
     * IWAConfigurationValidator demands NTLM details only for NTLM or Both.
     */
    public static final String KERBEROS = "Kerberos";
    public static final String NTLM = "NTLM";
    public static final String BOTH = "Both";
    
    public static final String FIELD_NAME_AUTHN_CTX = "Authentication Context Value";
    public static final String FIELD_DESC_AUTHN_CTX = "Additional information provided to the SP to assess the level of confidence in the assertion.";

    public static final String FIELD_NAME_REDIRECT_URL = "Error URL Redirect";
    public static final String FIELD_DESC_REDIRECT_URL = "The URL where you want the user redirected when there are errors.";

    public static final RequiredFieldValidator REQUIRED_VALIDATOR = new RequiredFieldValidator();
    public static final HttpURLValidator HTTP_URL_VALIDATOR = new HttpURLValidator();
    /**
     * Accepts 1 through 99999999, so 0 or -5 is rejected.
     */
    public static final IntegerValidator POSITIVE_INTEGER_VALIDATOR = new IntegerValidator(1, 99999999 );
    /**
     * The lower bound of -1 leaves room for values such as the cache policy's -1 (forever) and 0
     * (no caching).
     */
    public static final IntegerValidator INTEGER_VALIDATOR = new IntegerValidator( -1, 99999999 );

    /**
     * NodeIndexValidator lets a blank value through and otherwise requires a number from 0 to
     * 65535.
     */
    public static final NodeIndexValidator NODE_INDEX_VALIDATOR = new NodeIndexValidator();

    public static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Negotiate and NTLM are the HTTP authentication scheme names carried in the Authorization
     * header; NTLM_HEADER holds the same text as NTLM.
     */
    public static final String NEGOTIATE_HEADER = "Negotiate";
    public static final String NTLM_HEADER = "NTLM";
    
    /**
     * IWAConfigurationValidator looks the table up by this name and requires at least one row when
     * NTLM is enabled.
     */
    public static final String NTLM_TABLE_NAME = "NTLM Details";
    public static final String NTLM_TABLE_DESCRIPTION = "PingFederate nodes participating in NTLM authentication.  Click 'Add a new row ...' below to enter information. Then click 'Update' to validate the details.";

    public static final String FIELD_NAME_DOMAIN_NAME = "Domain/Realm Name";
    public static final String FIELD_DESC_DOMAIN_NAME = "Select the Domain/Realm Name configured via Active Directory Domains/Kerberos Realms.  To Add/Modify/Remove a Domain/Realm, use the Manage Active Directory Domains/Kerberos Realms button at the bottom of this screen.";

    public static final String REQUESTED_AUTHN_CONTEXT = "RequestedAuthnCtx";
    
    public static final String FIELD_NAME_NTLM_USERNAME = "NTLM Username";
    /**
     * This is not final and starts as null, so the description is whatever was last assigned at
     * runtime; the NTLM password description below works the same way.
     */
    public static String FIELD_DESC_NTLM_USERNAME = null;
    
    public static final String FIELD_NAME_NTLM_PASSWORD = "NTLM Password";
    public static String FIELD_DESC_NTLM_PASSWORD = null;

    public static final String FIELD_NAME_CHALLENGE_RETRIES = "NTLM Challenge Retries";
    public static final String FIELD_DESC_CHALLENGE_RETRIES = "Maximum number of user-logon retries allowed for NTLM.";

    public static final String FIELD_NAME_AUTH_TYPE = "Enabled Authentication Types";
    public static final String FIELD_DESC_AUTH_TYPE = "Select the enabled authentication types.  Selecting 'Kerberos' or 'NTLM' means that only these authentication types are supported.  Select 'Both' to permit either Kerberos or NTLM.";

    public static final String FIELD_NAME_JESPA_DNS_SERVERS = "DNS Servers";
    public static final String FIELD_DESC_JESPA_DNS_SERVERS = "A comma-separated list of IP addresses";

    public static final String FIELD_NAME_JESPA_DNS_SITE = "ADSS Site";
    public static final String FIELD_DESC_JESPA_DNS_SITE = "Active Directory Sites & Services site.";

    public static final String FIELD_NAME_JESPA_LOG_LEVEL = "NTLM Log Level";
    public static final String FIELD_DESC_JESPA_LOG_LEVEL = "Indicates the level of information written to the NTLM log. Values are 0 - nothing; 1 - critical; 2 - basic; 3 - more detail; 4 - for debugging only.";
    
    public static final String FIELD_NAME_CLUSTER_NODE_INDEX = "Node Index";
    public static final String FIELD_DESC_CLUSTER_NODE_INDEX = "The index for a node in the cluster. This is to allow for seperate configurations for each node.";
    
    public static final String FIELD_NAME_ERROR_TEMPLATE_KERB_ONLY = "Kerberos Only Error Template";
    public static final String FIELD_DESC_ERROR_TEMPLATE_KERB_ONLY = "Provides a template to standardize browser behavior when authentication fails using only Kerberos " +
    		                                                         "authentication. When this box is selected, the template must be copied from the dist directory to " +
    		                                                         "pingfederate/server/default/conf/template.";
    
    /**
     * FieldLengthValidator rejects longer usernames: 15 characters pass and 16 fail.
     */
    public static final int FIELD_NTLM_USERNAME_LENGTH = 15;
    
    /**
     * Unlike the names above, these four keys are not final and can be reassigned at runtime.
     */
    public static String NUM_ATTEMPTS = "NUMBER_OF_ATTEMPTS";
    public static String NUM_TYPE1_ATTEMPTED = "NUM_T1_ATTEMPTS";
    public static String ADAPTER_SSN_USED = "ADTR_SSN_USED";
    public static String HTTP_SSN_USED = "HTTP_SSN_USED";
}

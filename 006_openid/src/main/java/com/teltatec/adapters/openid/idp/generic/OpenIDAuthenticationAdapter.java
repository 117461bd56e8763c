/*
 * Implements an identity-provider authentication adapter that sends the browser to an OpenID
 * challenge path and later turns the returned OpenID identity into SAML attribute values. The
 * constructor builds the admin GUI descriptor. configure copies the saved fields into instance
 * state, and lookupAuthN uses that state in two passes. When the adapter session holds no openid,
 * it resolves and checks the identifier, stores the settings in the session and redirects. On a
 * later request where the openid is present, it builds the attribute map and removes the session
 * keys. Failures go through handleError, which redirects to the error URL or throws; logoutAuthN
 * writes a frameset page when logout is enabled.
 */
package com.teltatec.adapters.openid.idp.generic;

import com.teltatec.adapters.openid.idp.generic.exception.OpenIDAuthenticationAdapterException;
import com.teltatec.adapters.openid.utils.AdapterSession;
import com.teltatec.adapters.openid.utils.AdapterSessionFactory;
import com.teltatec.adapters.openid.utils.Constants;
import com.teltatec.adapters.openid.utils.HttpHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/**
 * OpenIDAuthenticationAdapter is an IdP authentication adapter that performs authentication with OpenId.
 */
public class OpenIDAuthenticationAdapter implements IdpAuthenticationAdapter {

    /** Log4j instance */
    private static final Logger log = Logger.getLogger(OpenIDAuthenticationAdapter.class);

    /** Authentication contract */
    protected static Set<String> DEFAULT_CONTRACT = new HashSet<>();
    static {
        // "openid" is the single entry in the contract, and getAuthnIdentifiers puts this key into
        // every map it returns.
        DEFAULT_CONTRACT.add("openid");
    }

    /** OpenID configuration parameters **/
    protected String targetType;
    /**
     * These fields, with targetType above, are assigned only in configure and read on every
     * request; lookupAuthN copies most of them into the adapter session for the challenge side to
     * read.
     */
    protected String realm;
    protected String pfBaseUrl;
    protected String domain;
    protected String errorURL;
    protected String logoutURL;
    /**
     * When false, logoutAuthN writes nothing and still returns true.
     */
    protected boolean performLogout;
    /**
     * Raw admin table; configure reads its rows once into uniqueOpenIDProviders, and the table
     * itself is not consulted afterwards.
     */
    protected Table providerListTable;
    protected String providerListType;
    /**
     * Provider domains from the admin table in row order with exact duplicates dropped; they act
     * as the white list or black list, depending on providerListType.
     */
    protected Vector<String> uniqueOpenIDProviders;
    /**
     * Built-in providers from OpenIDTargetTypes; in white-list mode a match here allows an
     * identifier even when the admin table does not name it.
     */
    protected Vector<String> trustedOpenIDProviders;
    /**
     * Filled from OpenIDTargetTypes and only handed on through the session; nothing in this class
     * reads it.
     */
    protected Vector<String> axSchemaList;
    /**
     * When non-empty, it is added to the returned attributes under the authentication-context key.
     */
    protected String authnCtxValue;

    /**
     * The checkbox fields here are kept as the raw strings returned by getFieldValue and passed
     * through the session unparsed, unlike performLogout, which is read as a boolean.
     */
    protected String papeExtension;
    protected String papeMaxAge;
    /**
     * Individual policy URIs, parsed by parseSpaceList from one space-separated field.
     */
    protected Vector<String> papeAuthPolicyList;
    /**
     * Name-to-URI map parsed by parseMultiValueListList from space-separated "name,uri" pairs.
     */
    protected Map<String,String> papeAuthLevelList;
    protected String openid2Only;
    protected String sreg10Extension;
    protected String sreg11Extension;
    protected String ax10Extension;
    /**
     * Same "name,uri" format; the GUI default supplies eleven pairs.
     */
    protected Map<String,String> ax10AttributeList;

    
    /** GUI descriptor for adapter configuration */
    private AdapterConfigurationGuiDescriptor adapterConfGuiDesc;

    /** Descriptor for IdP adapter */
    protected IdpAuthnAdapterDescriptor adapterDescriptor;

    /** OP Types **/
    private OpenIDTargetTypes openIDTargetTypes = new OpenIDTargetTypes();


    /**
     * Building the GUI descriptor here fixes the field labels, and configure reads values back by
     * those exact strings, so a label renamed in only one of the two places will not be found. The
     * descriptor's boolean and contract arguments are passed to the platform as shown.
     */
    public OpenIDAuthenticationAdapter() throws AuthnAdapterException {
        AdapterConfigurationGuiDescriptor adapterConf = null;
        adapterConf = initConfGuiDesc();

        /* Create IdP adapter descriptor */
        this.adapterDescriptor = new IdpAuthnAdapterDescriptor(this, "OpenID IdP Adapter 1.3",
                DEFAULT_CONTRACT, true, adapterConf, false);

    }

    /**
     * Initialize the configuration GUI descriptor
     */
    private AdapterConfigurationGuiDescriptor initConfGuiDesc() {
        // Stored in the field and also returned, so the constructor and the field refer to the
        // same descriptor.
        adapterConfGuiDesc = new AdapterConfigurationGuiDescriptor();
        adapterConfGuiDesc.setDescription("This adapter uses OpenID for Web authentication.");
        
        // Create a select field descriptor
        List<AbstractSelectionFieldDescriptor.OptionValue> targetTypeOptions = openIDTargetTypes.getTargetTypes();

        // The option values come from OpenIDTargetTypes; the chosen value becomes targetType, and
        // only the value "Generic" makes lookupAuthN take the identifier from configuration or the
        // request and run the trust check.
        String targetTypeDesc = "The OpenID provider to use.";
        SelectFieldDescriptor targetTypeFieldDesc =
            new SelectFieldDescriptor("OpenID Provider", targetTypeDesc, targetTypeOptions);
        // Required, because lookupAuthN calls equalsIgnoreCase on targetType without a null check.
        targetTypeFieldDesc.addValidator(Constants.REQUIRED_FIELD_VALIDATOR);
        adapterConfGuiDesc.addField(targetTypeFieldDesc);

        // Read only in the Generic case; when non-blank it takes precedence over the request's
        // openid.identifier parameter.
        String domainNameDesc = "This is the OpenID Domain name for the user accounts you want to enable "
                + "with this adapter.  This field only applies to 'Generic'.";
        TextFieldDescriptor domainNameFieldDesc = new TextFieldDescriptor("Domain Name", domainNameDesc);
        adapterConfGuiDesc.addField(domainNameFieldDesc);

        // Optional: when it is empty, handleError throws AuthnAdapterException instead of
        // redirecting the browser.
        String errorURLDesc = "URL to redirect for error conditions.";
        TextFieldDescriptor errorURLField = new TextFieldDescriptor("Error URL", errorURLDesc);
        errorURLField.addValidator(Constants.HTTP_URL_VALIDATOR, true);
        adapterConfGuiDesc.addField(errorURLField);

        // Passed unchanged into the session under the realm key; this class does not check it
        // against the base URL.
        String realmDesc = "This is a parameter the RP sends to the OP (IdP) to identify itself.  The OP can use this "
                + "to present a friendly message to the user as they approve the OpenID transaction.  "
                + "This parameter is defined by spec and if specified must match the Base URL of PingFederate.  "
                + "Wildcards can be used at the beginning of the URL authority section.\n\n"
                + "Example: https://*.domain.com\nExample: https://host.domain.com";
        TextFieldDescriptor realmFieldDesc = new TextFieldDescriptor("Realm", realmDesc);
        adapterConfGuiDesc.addAdvancedField(realmFieldDesc);
        
        // When blank, lookupAuthN and logoutAuthN derive the base URL from the incoming request
        // through HttpHelper.
        String pfBaseUrlDesc = "If PingFederate is running behind a reverse proxy, enter the fully qualified host name, " +
        	"port, and path (if applicable) of the proxy server.";
        TextFieldDescriptor pfBaseUrlFieldDesc = new TextFieldDescriptor("PF Base Url", pfBaseUrlDesc);
        pfBaseUrlFieldDesc.addValidator(Constants.HTTP_URL_VALIDATOR, true);
        adapterConfGuiDesc.addAdvancedField(pfBaseUrlFieldDesc);
        
        // When set, it overrides the provider's built-in logout URL looked up by name in
        // logoutAuthN.
        String logoutUrlDesc = "Logout URL for OpenID Provider.";
        TextFieldDescriptor logoutUrlField = new TextFieldDescriptor("Logout URL", logoutUrlDesc);
        logoutUrlField.addValidator(Constants.HTTP_URL_VALIDATOR, true);
        adapterConfGuiDesc.addAdvancedField(logoutUrlField);

        // Read with getBooleanFieldValue, so it drives logoutAuthN directly; defaults to off.
        String performLogoutDesc = "Logout from OpenID Provider.";
        CheckBoxFieldDescriptor performlogoutFieldDesc = new CheckBoxFieldDescriptor("Perform Logout", performLogoutDesc);
        performlogoutFieldDesc.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(performlogoutFieldDesc);

        // Authentication Context Value
        TextFieldDescriptor actx = new TextFieldDescriptor("Authentication Context Value", "Additional information provided to the SP to assess the level of confidence in the assertion.");
        // Its text is copied verbatim into the attribute map by getAuthnIdentifiers when
        // non-empty.
        adapterConfGuiDesc.addAdvancedField(actx);
        
        // Each row has one required field whose label, "OpenID Provider", configure reads per row;
        // the same label is also used by the top-level select field, and the two are told apart
        // only by reading from the row rather than from conf.
        String providerListtableDesc = "List of OpenID Providers";
        TableDescriptor providerListtableField = new TableDescriptor("OpenID Providers", providerListtableDesc);

        String openIdProviderDesc = "OpenID Provider domain";
        TextFieldDescriptor openIdProviderField = new TextFieldDescriptor("OpenID Provider", openIdProviderDesc);
        openIdProviderField.addValidator(Constants.REQUIRED_FIELD_VALIDATOR);
        providerListtableField.addRowField(openIdProviderField);
        adapterConfGuiDesc.addTable(providerListtableField);
        
        // Provider List Type
        List<AbstractSelectionFieldDescriptor.OptionValue> providerListTypes = new ArrayList<>(2);
        // isOpenIDIdentifierTrusted compares this value case-insensitively with "Black"; every
        // other value, including null-free defaults like "White", takes the white-list branch.
        providerListTypes.add(new AbstractSelectionFieldDescriptor.OptionValue("White", "White"));
        providerListTypes.add(new AbstractSelectionFieldDescriptor.OptionValue("Black", "Black"));

        String providerListTypeDesc = "Type of Provider list (white or black). ";
        RadioGroupFieldDescriptor providerListTypeFieldDesc = new RadioGroupFieldDescriptor("Provider List Type", providerListTypeDesc, providerListTypes);
        providerListTypeFieldDesc.addValidator(Constants.REQUIRED_FIELD_VALIDATOR);
        // White by default, so with an empty table every Generic identifier is allowed until
        // providers are added.
        providerListTypeFieldDesc.setDefaultValue("White");
        adapterConfGuiDesc.addAdvancedField(providerListTypeFieldDesc);

        // PAPE Extension
        String papeExtensionDesc = "Enable Provider Authentication Policy Extension (PAPE).";
        // The PAPE fields below are only forwarded through the session; enabling this box does not
        // change any logic in this class.
        CheckBoxFieldDescriptor papeExtensionField = new CheckBoxFieldDescriptor("PAPE 1.0", papeExtensionDesc);
        papeExtensionField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(papeExtensionField);
        
        String papeMaxAgeDesc = "Specify the length of time (in seconds) in which the user must authenticate. "
            + "If the time expires, the OpenID Provider must re-authenticate the user using the agreed upon "
            + "authentication policies.";
        // Validated as an integer in the GUI, but configure keeps it as a string.
        TextFieldDescriptor papeMaxAgeField = new TextFieldDescriptor("PAPE Max Auth Age", papeMaxAgeDesc);
        papeMaxAgeField.addValidator(Constants.INTEGER_VALIDATOR, true);
        adapterConfGuiDesc.addAdvancedField(papeMaxAgeField);
        
        // Split on single spaces by parseSpaceList; repeated spaces are tolerated because empty
        // tokens are dropped.
        String papeAuthPolicyDesc = "List the preferred authentication policy URIs, separated by a space. " +
            "For example: " +
            "\"http://schemas.openid.net/pape/policies/2007/06/phishing-resistant " +
            "http://schemas.openid.net/pape/policies/2007/06/multi-factor\"";
        TextFieldDescriptor papeAuthPolicyField = new TextFieldDescriptor("PAPE Authentication Policy", papeAuthPolicyDesc);
        adapterConfGuiDesc.addAdvancedField(papeAuthPolicyField);
        
        // Each space-separated token must hold a name, a comma and a URI with text after the
        // comma, because parseMultiValueListList indexes the second part of every token.
        String papeAuthLevelDesc = "List the preferred authentication level URIs. Each authentication level must " +
            "include the name and type separated by a comma with a space placed between URIs. " +
            "For example: " +
            "\"nist,http://csrc.nist.gov/publications/nistpubs/800-63/SP800-63V1_0_2.pdf " +
            "jisa,http://www.jisa.or.jp/spec/auth_level.html\"";
        TextFieldDescriptor papeAuthLevelField = new TextFieldDescriptor("PAPE Authentication Level", papeAuthLevelDesc);
        adapterConfGuiDesc.addAdvancedField(papeAuthLevelField);

        // SREG10 Extension
        String sreg10ExtensionDesc = "Enable Simple Registration Extension 1.0.";
        CheckBoxFieldDescriptor sreg10ExtensionField = new CheckBoxFieldDescriptor("SREG 1.0", sreg10ExtensionDesc);
        sreg10ExtensionField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(sreg10ExtensionField);
        
        // SREG11 Extension
        String sreg11ExtensionDesc = "Enable Simple Registration Extension 1.1.";
        CheckBoxFieldDescriptor sreg11ExtensionField = new CheckBoxFieldDescriptor("SREG 1.1", sreg11ExtensionDesc);
        sreg11ExtensionField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(sreg11ExtensionField);

        // AX10 Extension
        String ax10ExtensionDesc = "Enable Attribute Exchange Extension 1.0.";
        CheckBoxFieldDescriptor ax10ExtensionField = new CheckBoxFieldDescriptor("AX 1.0", ax10ExtensionDesc);
        ax10ExtensionField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(ax10ExtensionField);
        
        // Same "name,uri" rule as the PAPE level field; a later pair with a repeated name replaces
        // an earlier one in the parsed map.
        String ax10AttrListDesc = "List the extended attribute URIs. Each must include the name and type " +
            "separated by a comma with a space placed between URIs. " +
            "For example: " +
            "\"nickname,http://axschema.org/namePerson/friendly " +
            "email,http://axschema.org/contact/email\"";
        TextFieldDescriptor ax10AttrListField = new TextFieldDescriptor("AX Attribute List", ax10AttrListDesc);
        // The default holds eleven pairs, so enabling AX 1.0 without editing this field requests
        // all of them.
        ax10AttrListField.setDefaultValue("nickname,http://axschema.org/namePerson/friendly " +
                "email,http://axschema.org/contact/email " +
                "fullname,http://axschema.org/namePerson " +
                "firstname,http://axschema.org/namePerson/first " +
                "lastname,http://axschema.org/namePerson/last " +
                "dob,http://axschema.org/birthDate " +
                "gender,http://axschema.org/person/gender " +
                "postcode,http://axschema.org/contact/postalCode/home " +
                "country,http://axschema.org/contact/country/home " +
                "language,http://axschema.org/pref/language " +
                "timezone,http://axschema.org/pref/timezone");
        adapterConfGuiDesc.addAdvancedField(ax10AttrListField);

        // Stored as a raw string and forwarded through the session; no check in this class rejects
        // OpenID 1.x traffic.
        String openid2OnlyDesc = "Select to accept only OpenID 2.0 requests";
        CheckBoxFieldDescriptor openid2OnlyField = new CheckBoxFieldDescriptor("OpenID 2.0 Only", openid2OnlyDesc);
        openid2OnlyField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(openid2OnlyField);

        // Register the configuration validator
        adapterConfGuiDesc.addValidator(new OpenIDConfigurationValidator());

        // The configuration validator added above runs on the whole descriptor in addition to the
        // per-field validators.
        return adapterConfGuiDesc;
    }

    /**
     * @see org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter#configure( org.sourceid.saml20.adapter.conf.Configuration)
     */
    public void configure(Configuration conf) {
        // Basic fields come from conf and advanced ones from getAdvancedFields; reading a basic
        // label from the advanced list or the reverse would miss the value.
        this.targetType = conf.getFieldValue("OpenID Provider");
        this.domain = conf.getFieldValue("Domain Name");
        this.errorURL = conf.getFieldValue("Error URL");
        FieldList advancedFields = conf.getAdvancedFields();
        this.realm = advancedFields.getFieldValue("Realm");
        this.pfBaseUrl = advancedFields.getFieldValue("PF Base Url");
        this.logoutURL = advancedFields.getFieldValue("Logout URL");
        // Only this checkbox is read as a boolean; the other checkboxes below stay strings.
        this.performLogout = advancedFields.getBooleanFieldValue("Perform Logout");

        this.authnCtxValue = advancedFields.getFieldValue("Authentication Context Value");
        
        this.providerListType = advancedFields.getFieldValue("Provider List Type");
        // The table label must match the TableDescriptor name in initConfGuiDesc.
        this.providerListTable = conf.getTable("OpenID Providers");

        // The iterator is created before the vectors are reset; it walks the table rows, not the
        // vectors.
        Iterator<Row> prioviderListTableRows = this.providerListTable.getRows().iterator();
        // New vectors on each call, so a second configure replaces the lists rather than appending
        // to them.
        this.uniqueOpenIDProviders = new Vector<String>();
        this.trustedOpenIDProviders = new Vector<String>();
        this.axSchemaList = new Vector<String>();

        // Initialize the list of trusted providers
        trustedOpenIDProviders.addAll(openIDTargetTypes.getProviderList());
        
        // Initialize the providerlist, ensuring uniqueness
        while( prioviderListTableRows.hasNext() ) {
            // Deduplication uses Vector.contains, which is exact and case-sensitive: rows "a.org",
            // "b.org", "a.org" give [a.org, b.org], while "A.org" and "a.org" are both kept.
            Row row = prioviderListTableRows.next();
            String openIDProvider = row.getFieldValue("OpenID Provider");
            if( ! uniqueOpenIDProviders.contains(openIDProvider) ) {
                uniqueOpenIDProviders.add(openIDProvider);
            }
        }

        // Initialize the AX schema list
        axSchemaList.addAll(openIDTargetTypes.getAXSchemaList());
        
        // Raw checkbox string for PAPE, forwarded untouched like the SREG, AX and OpenID 2.0 flags
        // below.
        this.papeExtension = advancedFields.getFieldValue("PAPE 1.0");
        this.papeMaxAge = advancedFields.getFieldValue("PAPE Max Auth Age");
        
        this.papeAuthPolicyList = new Vector<String>();
        // The parsed result replaces the vector created on the line above; for example "u1  u2"
        // yields [u1, u2].
        this.papeAuthPolicyList = parseSpaceList(advancedFields.getFieldValue("PAPE Authentication Policy"));
        
        this.papeAuthLevelList = new HashMap<String,String>();
        // Parsed into a HashMap, so pair order is lost; for example "a,u1 b,u2" yields {a=u1,
        // b=u2}.
        this.papeAuthLevelList = parseMultiValueListList(advancedFields.getFieldValue("PAPE Authentication Level"));
        
        this.ax10AttributeList = new HashMap<String,String>();
        // Same parsing as the PAPE level list, applied to the AX attribute field with its
        // eleven-pair default.
        this.ax10AttributeList = parseMultiValueListList(advancedFields.getFieldValue("AX Attribute List"));
        
        // These four values are stored as raw strings and only forwarded to the session in
        // lookupAuthN.
        this.openid2Only = advancedFields.getFieldValue("OpenID 2.0 Only");
        this.sreg10Extension = advancedFields.getFieldValue("SREG 1.0");
        this.sreg11Extension = advancedFields.getFieldValue("SREG 1.1");
        this.ax10Extension = advancedFields.getFieldValue("AX 1.0");
    }

    /**
     * @see org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter#getAdapterDescriptor()
     */
    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        // Returns the descriptor built once in the constructor; configure does not replace it.
        return adapterDescriptor;
    }

    /**
     * @see org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter#lookupAuthN(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse, java.lang.String, org.sourceid.saml20.adapter.idp.authn.AuthnPolicy, java.lang.String)
     */
    public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String entityId, AuthnPolicy authnpolicy,
            String resumePath) throws AuthnAdapterException, IOException {

        // All exceptions inside are caught and passed to handleError, so the caller sees either
        // null or an AuthnAdapterException thrown by handleError, never the original exception.
        try {
            log.debug("+ OpenIDlookupAuthN");
            Map<String, AttributeValue> ids = null;

            // A non-blank errorMessage parameter stops the flow before any session work;
            // handleError adds a parameter of the same name when it redirects to the error URL.
            String externalErrorMessage = req.getParameter("errorMessage");
            if (StringUtils.isNotBlank(externalErrorMessage)) {
                throw new OpenIDAuthenticationAdapterException(externalErrorMessage);
            }
            
            // Configured base URL wins; otherwise it is taken from the request so redirects match
            // the host the browser used.
            String baseUrl = pfBaseUrl;
            if( StringUtils.isBlank(baseUrl) ) {
            	baseUrl = HttpHelper.getBaseUrlFromRequest(req);
            }
            // Plain concatenation: base "B" and resume path "/r" give "B/r", so a base ending in a
            // slash with a path starting with one yields a double slash.
            String resumeUrl = baseUrl + resumePath;

            // The session is obtained per call from the factory; every key read and written here
            // is namespaced with the class name.
            AdapterSession adapterSession = AdapterSessionFactory.getAdapterSession();
            // Absent means the first pass (start OpenID SSO); present means the user is returning
            // after the challenge side stored the identity.
            String openID = (String)adapterSession.getAttribute("OpenIDAuthenticationAdapter.openid", req, resp);
            if (openID == null) {

                // Determime the openID identifier
                String openIDIdentifier = null;
                // For a named provider the identifier comes from OpenIDTargetTypes by name, the
                // request parameter is ignored and no trust check runs.
                if ( ! targetType.equalsIgnoreCase("Generic") ) {
                	openIDIdentifier = openIDTargetTypes.lookupUrlByName(targetType);
                } else {
                    // Configured Domain Name takes precedence; the openid.identifier query
                    // parameter is used only when the domain is blank.
                    if( StringUtils.isNotBlank(domain) ) {
                        openIDIdentifier = domain;
                    } else if( StringUtils.isNotBlank(req.getParameter("openid.identifier") ) ) {
                        openIDIdentifier = req.getParameter("openid.identifier");
                    }
                    
                    // Fail if the openIDIdentifier is not provided.
                    if( StringUtils.isBlank(openIDIdentifier) ) {
                        // Thrown as the adapter's own exception so this message, not a generic
                        // one, reaches the error URL.
                        String errorMsg = "OpenID Identifier needs to be passed in through either a query parameter '"
                            + "openid.identifier" + "' or configured in field 'Domain Name'";
                        throw new OpenIDAuthenticationAdapterException(errorMsg);
                    }
                    
                    // Fail if the query parameter openidIdentifier is not trusted.
                    if ( ! isOpenIDIdentifierTrusted(targetType, openIDIdentifier, trustedOpenIDProviders, uniqueOpenIDProviders, providerListType) ) {
                        // Rejected identifiers go to handleError with this message before any
                        // session value is written.
                        String errorMsg = "OpenID Identifer '" + openIDIdentifier + "' is not trusted.";
                        throw new OpenIDAuthenticationAdapterException(errorMsg);
                    }
                }

                // Store state values needed by the servlet in the session
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.target", targetType, req, resp);
                // Holds the resolved identifier under the "domain" key even when it came from the
                // request; the session keys must match what the challenge side reads.
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.domain", openIDIdentifier, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.errorURL", errorURL, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.pfBaseURL", baseUrl, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.resume", resumeUrl, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.realm", realm, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.axschema.list", axSchemaList, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.pape.extension", papeExtension, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.pape.max.age", papeMaxAge, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.pape.auth.policy.list", papeAuthPolicyList, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.pape.auth.level.list", papeAuthLevelList, req, resp);
                // These keys are written on the first pass; the return branch below removes its
                // own list of keys.
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.2.only", openid2Only, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.sreg10.extension", sreg10Extension, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.sreg11.extension", sreg11Extension, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.ax10.extension", ax10Extension, req, resp);
                adapterSession.setAttribute("OpenIDAuthenticationAdapter.openid.ax10.attr.list", ax10AttributeList, req, resp);

                // Guarded so the string building for fifteen debug lines only happens when debug
                // logging is on.
                if (log.isDebugEnabled()) {
                    log.debug("OpenIDAuthenticationAdapter.openid.target: " + targetType);
                    log.debug("OpenIDAuthenticationAdapter.openid.domain: " + openIDIdentifier);
                    log.debug("OpenIDAuthenticationAdapter.openid.errorURL: " + errorURL);
                    log.debug("OpenIDAuthenticationAdapter.openid.pfBaseURL: " + baseUrl);
                    log.debug("OpenIDAuthenticationAdapter.resume: " + resumeUrl);
                    log.debug("OpenIDAuthenticationAdapter.openid.realm: " + realm);
                    log.debug("OpenIDAuthenticationAdapter.openid.axschema.list: " + axSchemaList);
                    log.debug("OpenIDAuthenticationAdapter.openid.pape.extension: " + papeExtension);
                    log.debug("OpenIDAuthenticationAdapter.openid.pape.max.age: " + papeMaxAge);
                    log.debug("OpenIDAuthenticationAdapter.openid.pape.auth.policy.list: " + papeAuthPolicyList);
                    log.debug("OpenIDAuthenticationAdapter.openid.pape.auth.level.list: " + papeAuthLevelList);
                    log.debug("OpenIDAuthenticationAdapter.openid.2.only: " + openid2Only);
                    log.debug("OpenIDAuthenticationAdapter.openid.sreg10.extension: " + sreg10Extension);
                    log.debug("OpenIDAuthenticationAdapter.openid.sreg11.extension: " + sreg11Extension);
                    log.debug("OpenIDAuthenticationAdapter.openid.ax10.extension: " + ax10Extension);
                    log.debug("OpenIDAuthenticationAdapter.openid.ax10.attr.list: " + ax10AttributeList);

                    log.debug("Redirecting user to: " + "/pf-openid-idp-consumer-app/challenge" + " to start OpenID SSO");
                }
                // Sent to a fixed path on the same host; ids is still null here, so the method
                // returns null after the redirect.
                resp.sendRedirect("/pf-openid-idp-consumer-app/challenge");

            } else {
                // Builds the attributes before clearing the session, because getAuthnIdentifiers
                // reads the extended attributes from it.
                ids = getAuthnIdentifiers(openID, req, resp, adapterSession);

                // Removing the openid key makes the next lookupAuthN for this session start a
                // fresh first pass.
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.extendedAttributes", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.resume", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.domain", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.errorURL", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.pfBaseURL", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.realm", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.axschema.list", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.pape.extension", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.pape.max.age", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.pape.auth.policy.list", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.pape.auth.level.list", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.sreg10.extension", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.sreg11.extension", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.ax10.extension", req, resp);
                adapterSession.removeAttribute("OpenIDAuthenticationAdapter.openid.ax10.attr.list", req, resp);
            }
            
            log.debug("- OpenIDlookupAuthN return");
            // Null on the first pass and the attribute map on the return pass.
            return ids;
        } catch (OpenIDAuthenticationAdapterException ex) {
            // Messages from the adapter's own exception reach the error URL as they are, with that
            // exception's cause passed along for logging.
            handleError(resp, ex.getMessage(), ex.getCause());
            return null;
        } catch (Exception ex) {
            // Any other exception is reported with a generic message while the original exception
            // is logged as the cause.
            handleError(resp, "Unable to authenticate user with OpenID Provider", ex);
            return null;
        }

    }

    /**
     * @see org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter#logoutAuthN(java.util.Map, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse, java.lang.String)
     */
    public boolean logoutAuthN(Map map, HttpServletRequest req, HttpServletResponse resp, String resumePath)
            throws AuthnAdapterException, IOException {
        // Logout output depends only on performLogout and the loggedout parameter; the attribute
        // map passed in is not read.
        log.debug(" + OpenIDlogoutAuthN");
        
        // When disabled, nothing is written and the method still returns true.
        if( performLogout ) {
            String baseUrl = pfBaseUrl;
            if( StringUtils.isBlank(baseUrl) ) {
            	baseUrl = HttpHelper.getBaseUrlFromRequest(req);
            }
            
            // The first frame loads the resume path with loggedout=true; a request that already
            // carries that parameter skips the page, so the frameset is not written again.
            String loggedoutParam = "loggedout";
            if (req.getParameter(loggedoutParam) == null) {
                // The "?" is appended directly, so resumePath must carry no query string of its
                // own.
                String resumeUrl = baseUrl + resumePath +"?" + loggedoutParam + "=true";
                String logoutTarget = logoutURL;
                // Configured logout URL wins; otherwise the provider's built-in logout URL is
                // looked up by targetType.
                if( StringUtils.isBlank(logoutTarget) ) logoutTarget = openIDTargetTypes.lookupLogoutUrlByName(targetType);
                
                // Rows "100%,0%" make the first frame fill the window while the second has no
                // height and only loads the provider's logout URL.
                String respBody = "<html><head><title>Logout</title></head>\n" +
                "<frameset rows=\"100%,0%\">\n" +
                "<frame name=\"PF-Logout\" src=\"" + resumeUrl + "\">\n";
                
                // With no logout target, the page has only the resume frame.
                if( ! StringUtils.isBlank(logoutTarget) ) {
                    respBody +=  "<frame name=\"OpenIDLogout\" src=\"" + logoutTarget + "\">\n";
                }
                
                respBody += "</frameset>\n</html>";
                log.debug("respBody = " + respBody);
                // The page is written to the response body without setting a content type here.
                PrintWriter writer = resp.getWriter();
                writer.print(respBody);
                writer.flush();
            }
        }
        log.debug(" - OpenIDlogoutAuthN");
        // Returns true on every path, including when logout is disabled.
        return true;
    }

    /**
     * Get the Authentication Identifiers
     */
    protected Map<String, AttributeValue> getAuthnIdentifiers(String openID, HttpServletRequest req, HttpServletResponse resp,
            AdapterSession adapterSession) {

        // Called only from the return pass of lookupAuthN, with the openid already read from the
        // session.
        log.debug("User is returning with attributes from an OpenID SSO");

        // The map may be absent; then only the openid and the optional authentication context are
        // returned.
        Map extendedAttributes = (Map)adapterSession.getAttribute("OpenIDAuthenticationAdapter.extendedAttributes", req, resp);

        //Convert map to the Map<String, AttributeValue>.
        Map<String, AttributeValue> ids = new HashMap<String, AttributeValue>();

        //Add the openid account identifier
        ids.put("openid", new AttributeValue(openID));
        // Extended attributes are added after the openid entry, so an extended attribute named
        // "openid" replaces the account identifier.
        if (extendedAttributes != null) {
            //Add the extended attributes, some of which may override the account
            //identifiers.
            ids.putAll(convertFromListToAttributeValue(extendedAttributes));
        }
        
        // Return the value of the authentication context
    	if (authnCtxValue != null && !(authnCtxValue.equals(""))) {
    		// Added last, so it overrides any extended attribute with the same key.
    		ids.put("org.sourceid.saml20.adapter.idp.authn.authnCtx", new AttributeValue(authnCtxValue));
    	}

        // A fresh map built on each call.
        return ids;
    }

    /**
     * Convert the given attributes to AttributeValues, keeping list values as multi-valued attributes
     * and skipping null values.
     */
    private Map<String, AttributeValue> convertFromListToAttributeValue(Map attributes) {
        // Keys are converted with toString and entries with null values are skipped, so a null
        // attribute never produces an AttributeValue.
        Map<String, AttributeValue> resultingMap = new HashMap<String, AttributeValue>();
        Iterator iter = attributes.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getValue() != null) {

                // The test compares the value's runtime class name, not its type hierarchy, so
                // only exact class names choose the list branches.
                if (entry.getValue().getClass().getName().equalsIgnoreCase("java.util.List")) {
                    List attrValuesList = (List)attributes.get(entry.getKey().toString());
                    resultingMap.put(entry.getKey().toString(), new AttributeValue(attrValuesList));
                } else if (entry.getValue().getClass().getName().equalsIgnoreCase("java.util.ArrayList")) {
                    // An ArrayList value becomes one multi-valued AttributeValue rather than a
                    // single string.
                    ArrayList attrValuesList = (ArrayList)attributes.get(entry.getKey().toString());
                    resultingMap.put(entry.getKey().toString(), new AttributeValue(attrValuesList));
                } else {
                    // Every other value is stored as its toString text, for example Integer 5
                    // becomes "5".
                    resultingMap.put(entry.getKey().toString(), new AttributeValue(entry.getValue().toString()));
                }
            }
        }

        return resultingMap;
    }

    /**
     * Determine if the given openIDIdentifier is trusted
     *
     * @param openIDTarget the configured OpenID provider type; only 'Generic' is validated
     * @param openIDIdentifier the OpenID identifier to check
     * @param trustedProviderList a list of trusted providers
     * @param providerList a list of providers
     * @param providerListType the type of the providerList (white or black)
     * @return true if the openIDIdentifier is trusted; false otherwise.
     */
    private boolean isOpenIDIdentifierTrusted(String openIDTarget, String openIDIdentifier, Vector<String> trustedProviderList, Vector<String> providerList, String providerListType) {
        // Starts false; each branch below sets the final value explicitly.
        boolean allowed = false;
        String identifierDomain = null;

        // Only perform validation if openIDIdentifier is required
        if( openIDTarget.equalsIgnoreCase("Generic")) {
            try {
                if ( !(openIDIdentifier.startsWith("http://") || openIDIdentifier.startsWith("https://")) ) {
                    openIDIdentifier = "https://" + openIDIdentifier;
                }
                // Only the host is compared against provider entries; path and port are ignored.
                identifierDomain = new URL(openIDIdentifier).getHost();
            } catch (MalformedURLException e) {
                // If parsing fails, the whole identifier string stands in as the domain for the
                // comparisons below.
                log.debug("OpenID Identifier is not a url.");
                identifierDomain = openIDIdentifier;
            }
            log.debug("OpenID Identifier Domain = " + identifierDomain);

            // Both iterators are created up front; the built-in list is used only in white-list
            // mode.
            Iterator<String> trustedItr = trustedProviderList.iterator();
            Iterator<String> itr = providerList.iterator();

            // Black mode allows everything except hosts that end with a list entry, compared
            // case-insensitively; for example host "login.op.example" with entry "op.example" is
            // blocked, and later entries cannot undo a match.
            if (providerListType.equalsIgnoreCase("Black")) {
                allowed = true;

                // Iterate through the provider list.
                // A match indicates the openIDIdentifier is not allowed.
                log.debug("Iterating through providerlist...");
                while (itr.hasNext()) {
                    String provider = itr.next();
                    log.debug(provider);
                    if( identifierDomain.toLowerCase(Locale.ROOT).endsWith(provider.toLowerCase(Locale.ROOT))) {
                        log.debug("OpenID Identifier is in black list");
                        allowed = false;
                    }
                }
            } else {
                // White mode with a non-empty admin list: the built-in trusted list is checked
                // first, then the admin list only if nothing matched.
                if( providerList.size() > 0 ) {
                    allowed = false;

                    // Iterate through the trusted provider list.
                    // A match indicates the openIDIdentifier is trusted.
                    log.debug("Iterating through trusted provider list...");
                    while (trustedItr.hasNext()) {
                        String provider = trustedItr.next();
                        log.debug(provider);
                        // Uses hostMatchesProvider, which requires an exact host or a
                        // dot-separated subdomain match.
                        if( hostMatchesProvider(identifierDomain, provider)) {
                            log.debug("OpenID Identifier is in trusted provider list");
                            allowed = true;
                        }
                    }

                    // Iterate through the provider list to determine if the openIDIdentifier was included.
                    if( ! allowed ) {
                        // Iterate through the provider list.  A match indicates the openIDIdentifier is trusted.  Otherwise, allowed = false.
                        log.debug("Iterating through providerlist...");
                        // Reached only when no built-in provider matched; any admin entry match
                        // allows the identifier.
                        while (itr.hasNext()) {
                            String provider = itr.next();
                            log.debug(provider);
                            if( hostMatchesProvider(identifierDomain, provider)) {
                                log.debug("OpenID Identifier is in white list");
                                allowed = true;
                            }
                        }
                    }

                } else {
                    // An empty admin list allows every identifier, without consulting the built-in
                    // list.
                    log.debug("White list is empty so allow all providers.");
                    allowed = true;
                }
            }
        } else {
            // Non-Generic targets always pass; lookupAuthN only calls this method in the Generic
            // case anyway.
            allowed = true;
        }

        return allowed;

    }

    /**
     * Logs first, then either redirects the browser or throws; with an error URL the caller
     * returns null afterwards.
     */
    private void handleError(HttpServletResponse response, String errorMessage, Throwable cause) throws AuthnAdapterException {
        log.error(errorMessage, cause);
        // A non-empty error URL gets the message added as an errorMessage parameter through
        // HttpHelper.buildUrl.
        if (errorURL != null && errorURL.length() > 0) {
            Map<String, String> errorUrlParameters = new HashMap<String, String>();
            errorUrlParameters.put("errorMessage", errorMessage);
            try {
                response.sendRedirect(HttpHelper.buildUrl(errorURL, errorUrlParameters));
            } catch (IOException e) {
                // A failed redirect is turned into AuthnAdapterException so the platform still
                // sees the failure.
                throw new AuthnAdapterException("Unable to redirect to errorUrl", e);
            }

        } else {
            // With no error URL the failure reaches the platform as an exception, keeping the
            // cause when there is one.
            if (cause == null)
                throw new AuthnAdapterException(errorMessage);
            else
                throw new AuthnAdapterException(errorMessage, cause);
        }
    }

    /*
     * Private Helper Methods
     */
    private boolean hostMatchesProvider(String host, String provider) {
        // A null host or a blank provider never matches.
        if (host == null || StringUtils.isBlank(provider)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        // Only the provider is trimmed; both sides are lowercased with the root locale so matching
        // does not depend on the server's locale.
        String p = provider.trim().toLowerCase(Locale.ROOT);
        // A leading dot means subdomains only: ".op.example" matches "a.op.example" but not
        // "op.example".
        if (p.startsWith(".")) {
            return h.endsWith(p);
        }
        // Without a leading dot, "op.example" matches "op.example" and "a.op.example" but not
        // "badop.example", because a dot is required before the suffix.
        return h.equals(p) || h.endsWith("." + p);
    }

    /**
     * Blank input gives an empty vector, never null, so callers can store the result without a
     * check.
     */
    private Vector<String> parseSpaceList( String values ) {
    	Vector<String> itemList = new Vector<String>();
    	if( ! StringUtils.isBlank(values) ) {
	    	// Splitting on a single space turns runs of spaces into empty tokens: "a  b" gives
	    	// ["a", "", "b"], and the empty one is dropped below.
	    	String[] itemListArray = values.split(" ");
	    	if( itemListArray != null && itemListArray.length > 0 ) {
	    		for( String item : itemListArray ) {
	    			// Trimming removes tabs or newlines at token ends, but they do not split
	    			// tokens.
	    			String tmpItem = item.trim();
	    			if( tmpItem.length() > 0 ) {
	    				itemList.add(tmpItem);
	    			}
	    		}
	    	}
    	}
    	// Token order is kept.
    	return itemList;
    }

    /**
     * Blank input gives an empty map, never null.
     */
    private Map<String, String> parseMultiValueListList( String values ) {
    	Map<String, String> multiValueList = new HashMap<String, String>();
    	if( ! StringUtils.isBlank(values) ) {
	    	// Same single-space splitting as parseSpaceList, with empty tokens skipped.
	    	String[] itemListArray = values.split(" ");
	    	if( itemListArray != null && itemListArray.length > 0 ) {
	    		for( String item : itemListArray ) {
	    			String tmpItem = item.trim();
	    			if( tmpItem.length() > 0 ) {
	    				// Only the text before the first comma and the text after it are used;
	    				// "a,u1,x" maps a to u1 and drops x.
	    				String[] multiValueArray = tmpItem.split(",");
	    				// A repeated name overwrites the earlier pair, so "a,u1 a,u2" yields
	    				// {a=u2}.
	    				multiValueList.put(multiValueArray[0],multiValueArray[1]);
	    			}
	    		}
	    	}
    	}
    	// Logged at debug level so the parsed form of each configured list can be compared with
    	// the admin input.
    	log.debug("Multi value List = " + multiValueList);
    	return multiValueList;
    }

}

/*
 * Negotiates Integrated Windows Authentication over HTTP: it sends 401 challenges asking for
 * Negotiate and/or NTLM, inspects the Authorization header the browser returns, validates Kerberos
 * tokens through KerberosValidator, and hands NTLM exchanges to an HttpSecurityFilter kept in the
 * HTTP session. The constructor builds the configuration GUI. configure must run before any
 * request, because lookupAuthN reads the NTLM table, realm, retry limit and authentication type
 * that only configure sets. The five-argument lookupAuthN packs its arguments into a prefixed
 * parameter map and delegates to the map-based overload, which ends as SUCCESS with Username and
 * Domain/Realm Name identifiers, IN_PROGRESS while a challenge is outstanding, or FAILURE. Attempt
 * counters are kept in session stores, so retries are counted across the browser's successive
 * requests.
 */
package com.teltatec.adapters.iwa.idp;

import com.teltatec.access.KerberosRealmAccessor;
import com.teltatec.adapters.iwa.kerberos.KerberosException;
import com.teltatec.adapters.iwa.utils.AdapterHttpSession;
import com.teltatec.adapters.iwa.utils.AdapterSession;
import com.teltatec.adapters.iwa.utils.AdapterSessionFactory;
import com.teltatec.common.util.KerberosUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.AuthnAdapterResponse.AUTHN_STATUS;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jespa.security.SecurityProviderException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.sourceid.common.ResponseTemplateRenderer;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.kerberos.KerberosRealmFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.saml20.domain.KerberosRealm;

/**
 * This Idp Adapter enables Integrated Windows Authentication (IWA) Web SSO in PingFederate
 */
public class IWAAuthenticationAdapter implements IdpAuthenticationAdapterV2{
	private static final Logger log = Logger.getLogger(IWAAuthenticationAdapter.class);
	String SKEY_CHALLENGE = this.getClass().getSimpleName()+":PF_SPNEGO_CHALLENGE";
	/**
	 * These keys are built from the runtime class's simple name, so a subclass stores its filter
	 * and chain under its own keys. doNTLM relies on the keys staying the same between requests to
	 * find the filter again.
	 */
	String NTLM_HTTP_SECURITY_SERVICE = this.getClass().getSimpleName()+":NTLM_HTTP_SECURITY_SERVICE";
	String NTLM_FILTER_CHAIN = this.getClass().getSimpleName()+":NTLM_FILTER_CHAIN";
	
	/**
	 * Both lookupAuthN overloads build their parameter keys from this prefix, so the keys written
	 * by one match the keys read by the other.
	 */
	String paramPrefix =  "com.teltatec.adapter.input.parameter."; // prefix for input parameter names


	/********************************************** ADAPTER CONFIGURATION GUI *********************************************/

	private Table ntlmTable;

	private AdapterConfigurationGuiDescriptor adapterConfGuiDesc;	// contains all fields of the adapter GUI
	protected IdpAuthnAdapterDescriptor adapterDescriptor;		//adapter descriptor generated from the constructor scope of this adapter

	//Configuration scooped variables
	private Vector<String> uniqueConfiguredNodes;
	protected String errorRedirectUrl;
	protected boolean errorTemplateKerbOnly;
	protected String returnAttributeName;
	/**
	 * Taken from 'NTLM Challenge Retries' (the GUI accepts 1 to 10), with 0 replaced by 3 in
	 * configure. It is the limit for every attempt counter in lookupAuthN and doNTLM.
	 */
	protected int challengeRetries;
	/**
	 * Holds one of the radio options "Kerberos", "NTLM" or "Both". Each branch compares it by
	 * exact string, so any other value matches none of them.
	 */
	protected String authType;
	protected String ntlmLogLevel;
	protected String kerberosRealmName;
	protected KerberosUtil kerberosUtil;
	protected String authnCtxValue;
	/**
	 * Realm id chosen in the GUI. configure uses it to resolve kerberosRealm, and lookupAuthN
	 * passes it to the Kerberos validator.
	 */
	protected String domainId;
	/**
	 * Resolved once in configure. Its realm name, not domainId, is the domain handed to doNTLM.
	 */
	protected KerberosRealm kerberosRealm;

	/**
	 * Constructor for the Adapter configuration GUI
	 * @throws AuthnAdapterException
	 */
	public IWAAuthenticationAdapter() throws AuthnAdapterException {
		log.debug(" + IWAIdpAuthnAdapter");

		// Adapter Attributes setup
		Set<String> attrNames = new HashSet<String>();
		// These attribute names must match the keys that getAuthnIdentifiers puts into the
		// returned map.
		attrNames.add("Username");
		attrNames.add("Domain/Realm Name");

		// Adapter form in the GUI component setup

		adapterDescriptor = new IdpAuthnAdapterDescriptor(
				this,							// Adapter instance
				"IWA IdP Adapter 3.2.1",		// Adapter Name
				attrNames,						// Adapter Attributes
				false,
				initConfGuiDesc(),				// Adapter configuration GUI descriptor content
				false);

		log.debug(" - IWAIdpAuthnAdapter");
	}
	/**
	 * Builds the GUI descriptor and keeps it in adapterConfGuiDesc. Every label given here is the
	 * key that configure and lookupAuthN read back, so renaming a label means changing those
	 * lookups too.
	 */
	private AdapterConfigurationGuiDescriptor initConfGuiDesc() {
		adapterConfGuiDesc = new AdapterConfigurationGuiDescriptor();
		adapterConfGuiDesc.setDescription("This adapter uses Integrated Windows Authentication (IWA) to leverage a AD Domain/Realm login for Web authentication.");
		// The three option strings are compared literally against authType throughout lookupAuthN
		// and doNTLM.
		RadioGroupFieldDescriptor authTypeField = new RadioGroupFieldDescriptor("Enabled Authentication Types",
				"Select the enabled authentication types.  Selecting \'Kerberos\' or \'NTLM\' means that only these authentication types are supported.  Select \'Both\' to permit either Kerberos or NTLM."
				, new String[] {"Kerberos", "NTLM", "Both"});
		authTypeField.setDefaultValue("Both");
		adapterConfGuiDesc.addField(authTypeField);

		KerberosRealmFieldDescriptor kerberosRealmFieldDescriptor =  new KerberosRealmFieldDescriptor("Domain/Realm Name", "Select the Domain/Realm Name configured via Active Directory Domains/Kerberos Realms.  To Add/Modify/Remove a Domain/Realm, use the Manage Active Directory Domains/Kerberos Realms button at the bottom of this screen.");
		kerberosRealmFieldDescriptor.addValidator(Constants.REQUIRED_VALIDATOR);
		adapterConfGuiDesc.addField(kerberosRealmFieldDescriptor);

		// Each row describes the NTLM service account for one cluster node. lookupAuthN picks the
		// row whose Node Index equals the pf.cluster.node.index system property, falling back to
		// the first row.
		TableDescriptor table = new TableDescriptor("NTLM Details", "PingFederate nodes participating in NTLM authentication.  Click 'Add a new row ...' below to enter information. Then click 'Update' to validate the details.");
		TextFieldDescriptor ntlmUsernameField = new  TextFieldDescriptor("NTLM Username", Constants.FIELD_DESC_NTLM_USERNAME);
		ntlmUsernameField.addValidator(Constants.REQUIRED_VALIDATOR);
		table.addRowField(ntlmUsernameField);
		TextFieldDescriptor ntlmPasswordField = new TextFieldDescriptor("NTLM Password", Constants.FIELD_DESC_NTLM_PASSWORD, true);
		ntlmPasswordField.addValidator(Constants.REQUIRED_VALIDATOR);
		table.addRowField(ntlmPasswordField);
		TextFieldDescriptor dnsServerField = new TextFieldDescriptor("DNS Servers", "A comma-separated list of IP addresses");
		table.addRowField(dnsServerField);
		TextFieldDescriptor dnsSiteFieldDesc = new TextFieldDescriptor("ADSS Site", "Active Directory Sites & Services site.");
		table.addRowField(dnsSiteFieldDesc);
		TextFieldDescriptor nodeIndexFieldDesc = new TextFieldDescriptor("Node Index", "The index for a node in the cluster. This is to allow for seperate configurations for each node.");
		nodeIndexFieldDesc.addValidator(Constants.NODE_INDEX_VALIDATOR);
		table.addRowField(nodeIndexFieldDesc);
		table.addValidator(new FieldLengthValidator());
		adapterConfGuiDesc.addTable(table);
		
		TextFieldDescriptor redirectUrlField =
				new TextFieldDescriptor("Error URL Redirect", "The URL where you want the user redirected when there are errors.");
		redirectUrlField.addValidator(Constants.HTTP_URL_VALIDATOR, true);
		adapterConfGuiDesc.addField(redirectUrlField);
		// When checked, the template is rendered on a Kerberos-only validation failure and also as
		// the body of every header-less 401 challenge.
		CheckBoxFieldDescriptor errorTemplateKerbOnlyField = new CheckBoxFieldDescriptor("Kerberos Only Error Template", "Provides a template to standardize browser behavior when authentication fails using only Kerberos authentication. When this box is selected, the template must be copied from the dist directory to pingfederate/server/default/conf/template.");
		errorTemplateKerbOnlyField.setDefaultValue(false);
		adapterConfGuiDesc.addAdvancedField(errorTemplateKerbOnlyField);

		// These field labels are jcifs property names, and configure copies the values into
		// jcifs.Config verbatim.
		TextFieldDescriptor to =
				new TextFieldDescriptor("jcifs.smb.client.soTimeout", "Length of time, in milliseconds, after which sockets are closed to prevent the client from holding server resources unnecessarily.  NTLM Authentication only.");
		// 300000 ms is five minutes.
		to.setDefaultValue("300000");
		to.addValidator(Constants.REQUIRED_VALIDATOR);
		to.addValidator(Constants.POSITIVE_INTEGER_VALIDATOR);
		adapterConfGuiDesc.addAdvancedField(to);

		TextFieldDescriptor cp =
				new TextFieldDescriptor("jcifs.netbios.cachePolicy", "When a NetBIOS name is resolved with the NbtAddress class it is cached to reduce redundant name queries. This property controls how long, in seconds, these names are cached. The default is 30 seconds, 0 is no caching, and -1 is forever. NTLM Authentication only.");
		// 600 seconds is ten minutes of NetBIOS name caching.
		cp.setDefaultValue("600");
		cp.addValidator(Constants.REQUIRED_VALIDATOR);
		cp.addValidator(Constants.INTEGER_VALIDATOR);
		adapterConfGuiDesc.addAdvancedField(cp);

		TextFieldDescriptor challenge_retries =
				new TextFieldDescriptor("NTLM Challenge Retries", "Maximum number of user-logon retries allowed for NTLM.");
		challenge_retries.setDefaultValue("3");
		challenge_retries.addValidator(Constants.REQUIRED_VALIDATOR);
		// Bounds the retry limit to 1–10, which keeps the attempt counters in lookupAuthN small.
		challenge_retries.addValidator(new IntegerValidator (1, 10));
		adapterConfGuiDesc.addAdvancedField(challenge_retries);

		TextFieldDescriptor actx =
				new TextFieldDescriptor("Authentication Context Value", "Additional information provided to the SP to assess the level of confidence in the assertion.");
		adapterConfGuiDesc.addAdvancedField(actx);

		// The chosen string, "0" to "4", is passed unchanged to both jcifs and the filter's log
		// level.
		SelectFieldDescriptor logLevelField = new SelectFieldDescriptor("NTLM Log Level", "Indicates the level of information written to the NTLM log. Values are 0 - nothing; 1 - critical; 2 - basic; 3 - more detail; 4 - for debugging only.",
				new String[]{"0", "1", "2", "3", "4"});
		logLevelField.setDefaultValue("1");
		adapterConfGuiDesc.addAdvancedField(logLevelField);

		adapterConfGuiDesc.addValidator(new IWAConfigurationValidator());
		return adapterConfGuiDesc;
	}
	/**
	 * Reads every setting by its GUI label into fields that are reused on every request. It then
	 * writes the jcifs settings through static jcifs.Config calls, so they apply to all jcifs use
	 * loaded with the same classes, not just this adapter instance.
	 */
	@Override
	public void configure(Configuration conf){
		this.ntlmTable = conf.getTable("NTLM Details");
		this.domainId = conf.getFieldValue("Domain/Realm Name");
		KerberosRealmAccessor kerberosRealmAccessor = new  KerberosRealmAccessor();
		this.kerberosRealm = kerberosRealmAccessor.getKerberosRealm(domainId);
		
		this.errorRedirectUrl = conf.getFieldValue("Error URL Redirect");
		this.authType = conf.getFieldValue("Enabled Authentication Types");
		FieldList advancedFields = conf.getAdvancedFields();
		this.authnCtxValue =  advancedFields.getFieldValue("Authentication Context Value");
		this.challengeRetries = advancedFields.getIntFieldValue("NTLM Challenge Retries");
		this.ntlmLogLevel = advancedFields.getFieldValue("NTLM Log Level");
		// Set default value in case the value is null
		this.ntlmLogLevel = ntlmLogLevel==null?"1":ntlmLogLevel;
		this.errorTemplateKerbOnly = advancedFields.getBooleanFieldValue("Kerberos Only Error Template");
		// A retry count of 0 is treated as unset and replaced by the GUI default of 3.
		if (challengeRetries == 0){
			challengeRetries = 3;
		}
		jcifs.Config.setProperty("jcifs.smb.client.soTimeout", advancedFields.getFieldValue("jcifs.smb.client.soTimeout"));
		jcifs.Config.setProperty("jcifs.netbios.cachePolicy", advancedFields.getFieldValue("jcifs.netbios.cachePolicy"));
		// These three jcifs settings are fixed here and not exposed in the GUI.
		jcifs.Config.setProperty("jcifs.smb.lmCompatibility", "3");
		jcifs.Config.setProperty("jcifs.smb.client.useExtendedSecurity", "true");
		jcifs.Config.setProperty("jcifs.smb.client.ssnLimit", "1");
		jcifs.Config.setProperty("jcifs.util.loglevel", ntlmLogLevel);
	}

	@Override
	public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
		return adapterDescriptor;
	}
	/**
	 * If no error URL is configured, it only records the message under the MDC key "description"
	 * and writes nothing to the response. Otherwise it redirects with URL-encoded resumeURL and
	 * errorMessage parameters, joined with '?' or '&' depending on whether the URL already has a
	 * query. For example, "/error" becomes "/error?resumeURL=...&errorMessage=..." and
	 * "/error?lang=en" becomes "/error?lang=en&resumeURL=...".
	 */
	private void errorRedirect(HttpServletRequest request, HttpServletResponse response, String resumeUrl, AdapterSession adapterSession, String errorMessage) throws IOException, AuthnAdapterException{
		log.debug("IWAlookupAuthN: Redirecting to " + errorRedirectUrl);
		if (this.errorRedirectUrl == null || "".equals(errorRedirectUrl.trim())){		//Redirect URL was empty
			MDC.put("description", errorMessage);
		} else {
			if (errorRedirectUrl.indexOf("?") == -1){
				response.sendRedirect(errorRedirectUrl + "?resumeURL=" + URLEncoder.encode(resumeUrl, "UTF-8") + "&errorMessage=" + URLEncoder.encode(errorMessage, "UTF-8"));
			} else {
				response.sendRedirect(errorRedirectUrl + "&resumeURL=" + URLEncoder.encode(resumeUrl, "UTF-8") + "&errorMessage=" + URLEncoder.encode(errorMessage, "UTF-8"));
			}
		}
	}
	/**
	 * The keys match the attribute names declared in the constructor. The authentication context
	 * entry is added only when a non-empty value is configured.
	 */
	protected Map getAuthnIdentifiers(String username, String domain){
		Map<String, String> returnMap = new HashMap<String, String>();
		returnMap.put("Username", username);
		returnMap.put("Domain/Realm Name", domain);
		if (this.authnCtxValue != null && !this.authnCtxValue.equals("")){
			returnMap.put("org.sourceid.saml20.adapter.idp.authn.authnCtx", authnCtxValue);
		}
		return returnMap;
	}
	/**
	 * Base64-decodes the Negotiate token and validates it with a KerberosValidator bound to the
	 * given realm id. The result may be null, so callers check it. Any KerberosException is
	 * rethrown as an AuthnAdapterException, which lookupAuthN catches to choose between an error
	 * page, an error redirect or an NTLM fallback.
	 */
	private IWASubject isUserValid(String tokenValue, String kerberosRealmId) throws AuthnAdapterException{
		byte[] tokenBytesArr = Base64.decodeBase64(tokenValue.getBytes());
		IWASubject subj = null;
		try {
			KerberosValidator krbValidator = new KerberosValidator();
			krbValidator.setKerberosRealmId(kerberosRealmId);
			subj = krbValidator.validateTGS(tokenBytesArr);
			return subj;
		}
		catch (KerberosException e) {
			String reason = "";
			if(e.isKdcLoginProblem()){
				reason = "KdcLoginProblem";
			} else if (e.isTgsValidationProblem()){
				reason = "TgsValidationProblem";
			}
			// A KDC login failure, for example, yields a message starting "KdcLoginProblem: Could
			// not validate Kerberos TGS...". When neither flag is set, the message starts with ":
			// ".
			reason = reason + ": Could not validate Kerberos TGS, please make sure the service principal name is set correctly and the credential cache on client machine is refreshed by re-login to the windows domain.";
			log.error(reason, e);
			throw new AuthnAdapterException(reason , e);
		}
	}
	/**
	 * User- Initiated logOut from the service provider
	 */
	public boolean logoutAuthN(Map authnIdentifiers,
			HttpServletRequest request,
			HttpServletResponse response,
			String resumeUrl) throws AuthnAdapterException, IOException {
		// Clears no session or counter state and always reports success.
		log.debug(" + IWAlogoutAuthN");
		
		boolean result = true;
		log.debug(" - IWAlogoutAuthN return: " + result);
		return result;
	}
	/**
	 * UTF-8 is a charset every Java platform must support, so the wrapping catch below is not
	 * reached in practice.
	 */
	public static String convertBytesToString(byte[] bytes)
			throws AuthnAdapterException {
		String result = null;
		try {
			result = new String(bytes, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			throw new AuthnAdapterException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Keeps one HttpSecurityFilter and one FilterChain per HTTP session, so the NTLM handshake
	 * spread over several requests reaches the same filter instance. Success is detected
	 * afterwards by a REMOTE_USER session attribute. It returns null whenever that attribute is
	 * absent, including while the handshake is still in progress and after a failure redirect.
	 * lookupAuthN maps that null to IN_PROGRESS.
	 */
	private Map doNTLM(HttpServletRequest request, HttpServletResponse response, AdapterSession adapterHttpSession, AdapterSession adapterSession, String requestedDomain,  String ntlmAccountUsername, String ntlmAccountPassword, String dnsServers, String dnsSite, String resumeUrl)
			throws IOException, AuthnAdapterException {
		// Blank or missing credentials fail before any filter is built. This is also the case when
		// NTLM is enabled but the NTLM table has no rows.
		if (ntlmAccountUsername == null || ntlmAccountUsername.trim().equals("") || ntlmAccountPassword == null || ntlmAccountPassword.trim().equals("")){
			throw new AuthnAdapterException("Adapter Configuration must be updated, 'NTLM Username' and 'NTLM Password' are required for NTLM Authentication.");
		}
		HttpSession httpSession = request.getSession ();
		Map ids = null;
		try {
			// A filter found in the session is reused as is, so settings read below apply only
			// when a session creates its first filter.
			HttpSecurityFilter httpSecurityService = (HttpSecurityFilter)httpSession.getAttribute(NTLM_HTTP_SECURITY_SERVICE);
			FilterChain filterChain = (FilterChain)httpSession.getAttribute(NTLM_FILTER_CHAIN);
			if (httpSecurityService == null){
				httpSecurityService = new HttpSecurityFilter();

				try {
					Map <String, String> configProperties = new HashMap<String, String>();
					configProperties.put("fallback.location", errorRedirectUrl);
					configProperties.put("jespa.log.level", this.ntlmLogLevel);
					configProperties.put("jespa.bindstr", requestedDomain.toUpperCase());
					// The service account is written as USER$@DOMAIN. For example, "svc" in realm
					// "corp.example" becomes "SVC$@CORP.EXAMPLE".
					configProperties.put("jespa.service.acctname", ntlmAccountUsername.toUpperCase() + "$@" + requestedDomain.toUpperCase());
					configProperties.put("jespa.service.password", ntlmAccountPassword);
					configProperties.put("jespa.account.canonicalForm", "4");
					configProperties.put("flags.capabilities.accept.spnego", "true");
					configProperties.put("flags.capabilities.accept.ntlmssp", "false");
					if(!StringUtils.isBlank(dnsServers)){
						configProperties.put("jespa.dns.servers", dnsServers);
					}
					if(!StringUtils.isBlank(dnsSite)){
						configProperties.put("jespa.dns.site", dnsSite);
					}
					// An initialisation failure is rethrown as a RuntimeException, which the
					// ServletException handler below does not catch, so it propagates to the
					// caller.
					httpSecurityService.init("IWA IdP Adapter 3.2.1", null, configProperties);
				} catch(SecurityProviderException sce){
					log.error(sce);
					throw new RuntimeException(sce.getMessage());
				}
			}
			if (filterChain == null){
				filterChain = new IWAFilterChain();
			}
			// Both objects are written back on every call, so ones created on this request are
			// found again on the next leg of the handshake.
			httpSession.setAttribute(NTLM_HTTP_SECURITY_SERVICE, httpSecurityService);
			httpSession.setAttribute(NTLM_FILTER_CHAIN, filterChain);
			// The filter may write its own challenge response here. lookupAuthN only reads the
			// session afterwards.
			httpSecurityService.doFilter(request, response, filterChain);
		} catch (ServletException se){
			log.error(se);
			throw new AuthnAdapterException(se.getMessage());
		} catch (ArrayIndexOutOfBoundsException e){
			// Jespa failed on the credentials sent by the browser: drop the filter from the session, count the attempt and challenge again.
			log.error("Exception thrown by jespa, likely cause is empty user credentials sent by browser.", e);

			// Removing both objects makes the next request build a fresh filter instead of reusing
			// a failed handshake state.
			httpSession.removeAttribute(NTLM_HTTP_SECURITY_SERVICE);
			httpSession.removeAttribute(NTLM_FILTER_CHAIN);
			// This NUM_ATTEMPTS counter is shared with the Type 3 counting in lookupAuthN. With 3
			// retries and no stored value, the failures read 1 (store 2), then 2 (store 3), then
			// 3, which reaches the limit and redirects.
			String strNumberOfAttempts = 
					(String) adapterHttpSession.getAttribute(Constants.NUM_ATTEMPTS, request, response);

			int numberOfAttempts = 0;
			if (strNumberOfAttempts == null){
				numberOfAttempts = 1;
			} else {
				numberOfAttempts = Integer.parseInt(strNumberOfAttempts);
			}
			log.error("NTLM Authentication Failed");
			log.debug("\tNumber of attempts = " + numberOfAttempts);
			if (numberOfAttempts >= challengeRetries){
				adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
				adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
				log.debug("\tNTLM Logon failed after "+challengeRetries+" attempts.");
				errorRedirect(request, response, resumeUrl, adapterSession, "NTLM Logon failed after "+challengeRetries+" attempts.");
				return ids;
			} else {
				log.debug("\tNTLM Logon Failed, Trying Again");
				numberOfAttempts++;
				adapterHttpSession.setAttribute(Constants.NUM_ATTEMPTS, Integer.toString(numberOfAttempts), request, response);
				// Re-challenges with NTLM only. Flushing commits the 401 before the session check
				// below.
				response.addHeader("WWW-Authenticate", "NTLM");
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.flushBuffer();
			}
		}
		if (httpSession.getAttribute("REMOTE_USER") != null){
			String remoteUser = (String)httpSession.getAttribute("REMOTE_USER");
			ids = this.getAuthnIdentifiers(remoteUser.substring(0, remoteUser.indexOf("@")), remoteUser.substring(remoteUser.indexOf("@")+1, remoteUser.length()).toUpperCase());
			log.debug("\tRemote User = " + remoteUser);
			// Both counters are cleared on success so the next login starts counting from scratch.
			adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
			log.debug("\t"+Constants.NUM_ATTEMPTS + " removed from session");
			adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
			log.debug("\t"+Constants.NUM_TYPE1_ATTEMPTED + " removed from session");
		}
		return ids;
	}

	@Override
	public Map<String, Object> getAdapterInfo() {

		return null;
	}

	/**
	 * Packs the arguments under the prefixed keys the map-based overload reads, then returns only
	 * its attribute map. Callers of this form therefore see null both while a challenge is in
	 * progress and on failure.
	 */
	@Override
	public Map lookupAuthN(HttpServletRequest request,
			HttpServletResponse response, 
			String entityId,
			AuthnPolicy authnPolicy,
			String resumeUrl) throws AuthnAdapterException, IOException {
		Map<String, Object> inParameters;

		inParameters = new HashMap<String, Object>();
		inParameters.put(paramPrefix + "partner.entityid", entityId);
		inParameters.put(paramPrefix + "resume.path", resumeUrl);
		inParameters.put(paramPrefix + "authn.policy" , authnPolicy);

		AuthnAdapterResponse responseMap = lookupAuthN(request, response, inParameters);

		return responseMap.getAttributeMap();
	}


	/**
	 * Authenticates the user with Kerberos or NTLM.
	 *
	 * @param request
	 * @param response
	 * @param inParameters with the following keys, each prefixed with paramPrefix
	 *             resume.path - the path the user is sent back to.
	 *             partner.entityid - the EntityId of the partner.
	 *             authn.policy - the authentication policy, if any.
	 *
	 * @throws AuthnAdapterException
	 * @throws IOException
	 */
	@Override
	public AuthnAdapterResponse lookupAuthN(HttpServletRequest request, HttpServletResponse response, Map<String, Object> inParameters)
			throws AuthnAdapterException, IOException {
		log.debug("+ IWAlookupAuthN");
		AuthnAdapterResponse adapterResponse = new AuthnAdapterResponse();

		// Retrieve all the fields defined in the in parameters
		String entityId = inParameters.get(paramPrefix + "partner.entityid") == null ? "" :
				inParameters.get(paramPrefix + "partner.entityid").toString();
		AuthnPolicy policy = null;
		if (inParameters.get(paramPrefix + "authn.policy") != null &&
				inParameters.get(paramPrefix + "authn.policy") instanceof AuthnPolicy ){
			policy = (AuthnPolicy)inParameters.get(paramPrefix + "authn.policy");
		}
		String resumeUrl = inParameters.get(paramPrefix + "resume.path") == null ? "" :
				inParameters.get(paramPrefix + "resume.path").toString();
		AdapterSession adapterSession = AdapterSessionFactory.getAdapterSession();		
		SessionStateSupport sessionStateSupport = new SessionStateSupport();
		AdapterSession adapterHttpSession = new AdapterHttpSession();
		Map ids = null;

		// Both session stores are marked as used on every request, before any branching.
		adapterSession.setAttribute(Constants.ADAPTER_SSN_USED, "true", request, response);
		adapterHttpSession.setAttribute(Constants.HTTP_SSN_USED, "true", request, response);

		// When we've started a login attempt, the request should be for the resumeUrl path, 
		// any other requests are redirected to it.
		if( ! request.getRequestURI().endsWith(resumeUrl)) { 
			log.debug("\tRequest doesn't end with ResumeUrl. Redirect to ResumeURL: " + resumeUrl +"?"+request.getQueryString());						  
			response.sendRedirect(resumeUrl);
			adapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
			return adapterResponse;
		}
		String systemNodeIndex = System.getProperty("pf.cluster.node.index");		
		String ntlmAccountUsername = null; 
		String ntlmAccountPassword = null; 
		String dnsServers = null; 
		String dnsSite = null; 
		 
		// NTLM credentials are loaded only when NTLM is enabled and rows exist. Otherwise they
		// stay null, and doNTLM throws if it is reached.
		if (("NTLM".equals(this.authType) || "Both".equals(this.authType)) && !ntlmTable.getRows().isEmpty()){
			Row ntlmRow = null;
		 
			// A single row is used whatever its Node Index. With several rows, the loop does not
			// stop at a match, so the last row whose index equals the system property wins. For
			// example, property "2" with rows "1" and "2" selects the second row.
			if ( ntlmTable.getRows().size() == 1 ) {
			  ntlmRow = ntlmTable.getRows().get(0);
			} else {
				// The configuration contains multiple row in the ntlm table           
				for (Row row: ntlmTable.getRows()){
					if (StringUtils.isNotBlank( systemNodeIndex ) && systemNodeIndex.equals( row.getFieldValue( "Node Index" ))) {
						ntlmRow = row;
					}
				}
				if( ntlmRow == null ) {
				  // Not able to determine configuration using node index, use first table row.
				  ntlmRow =  ntlmTable.getRows().get(0);
				}
			}		 
			
			if ( ntlmRow == null ) {
				adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
				errorRedirect(request, response, resumeUrl, adapterSession, "Can not determine NTLM configuration via node index value.");
				return adapterResponse;
			}		
			ntlmAccountUsername = ntlmRow.getFieldValue( "NTLM Username" );
			ntlmAccountPassword = ntlmRow.getFieldValue( "NTLM Password" );
			dnsServers = ntlmRow.getFieldValue( "DNS Servers" );		
			dnsSite = ntlmRow.getFieldValue( "ADSS Site" );		
		
		}
		String authHeader = request.getHeader("Authorization");
		
		// Request contains authorization header.
		if (authHeader != null && (authHeader.startsWith("Negotiate") || authHeader.startsWith("NTLM"))){
			String tokenPrefix = "";
			String tokenValue = "";
			boolean ntlmTokenReturned = false;
			boolean invalidToken = false;

			if (authHeader.startsWith("NTLM")){

				tokenPrefix = "NTLM ";
				tokenValue = authHeader.substring(tokenPrefix.length(), authHeader.length());
				// A valid NTLM token decodes to bytes starting with the NTLMSSP signature.
				// Anything else is marked invalid.
				String tokenString = new String(Base64.decodeBase64(tokenValue.getBytes()));
				if (!tokenString.startsWith("NTLMSSP")){
					invalidToken = true;
				}
				else
				{
					ntlmTokenReturned = true;
				}
			}
			else // remove the Negotiate prefix.
			{
				tokenPrefix = "Negotiate ";
				tokenValue = authHeader.substring(tokenPrefix.length(), authHeader.length());
				String tokenString = new String(Base64.decodeBase64(tokenValue.getBytes()));
				// Some browsers answer a Negotiate challenge with a raw NTLM message. It is
				// detected by the same signature and then handled as NTLM.
				if (tokenString.startsWith("NTLMSSP")){
					ntlmTokenReturned = true;
					log.debug("Negotiate header with NTLM token received");
				}
				else
				{
					byte[] tokenBytesArr = Base64.decodeBase64(tokenValue.getBytes());
					switch (tokenBytesArr[0]) { 
					// These values indicate which phase of the Kerberos Authentication
					case (byte)0x60: // Initial Client Request
						break;
					case (byte)0xa1: // Client continuing response
						break;
					default:
						invalidToken = true;
						break;
					}
				}

			}
			// An unrecognised token ends the request with an exception instead of a new challenge.
			if (invalidToken){
				log.error("Invalid token received.");
				adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
				throw new AuthnAdapterException("Invalid token received.");
			}
			if (ntlmTokenReturned){
				log.debug("Token Type = NTLM");
				// In Kerberos-only mode an NTLM token is rejected, and both NTLM counters are
				// cleared before the error redirect.
				if ("Kerberos".equals(this.authType)){
					log.error("Kerberos authentication is selected.  NTLM not allowed.");
					adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
					adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
					errorRedirect(request, response, resumeUrl, adapterSession, "Kerberos authentication is selected, NTLM not allowed.");
					adapterResponse.setAttributeMap(ids);
					adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
					return adapterResponse;
				}
				// Per the NTLM message format, byte 8 follows the eight-byte signature and holds
				// the message type. 1 is the negotiate (Type 1) message and 3 is the authenticate
				// (Type 3) message.
				byte[] src = jcifs.util.Base64.decode(tokenValue);
				if (src[8] == 1){
					String strNumberOfType1Attemps = 
							(String) adapterHttpSession.getAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
					int numberOfType1Attempts = 0;
					if (strNumberOfType1Attemps == null){
						numberOfType1Attempts = 1;
					} else {
						numberOfType1Attempts = Integer.parseInt(strNumberOfType1Attemps);
					}
					log.debug("\tNumber of Type 1 msg received = " + numberOfType1Attempts);
					// This limits repeated Type 1 messages. With 3 retries, the reads go 1, 2, 3,
					// 4 (storing 2 to 5), and the fifth Type 1 message reads 5, which exceeds 4
					// and throws.
					if (numberOfType1Attempts > 1+challengeRetries){
						adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
						adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
						adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
						log.error("\tRepeating Type1 request. Possible browser mal-behavior.");
						throw new AuthnAdapterException("Repeating Type1 request. Possible browser mal-behavior");
					} else {
						numberOfType1Attempts++;
						adapterHttpSession.setAttribute(Constants.NUM_TYPE1_ATTEMPTED, Integer.toString(numberOfType1Attempts), request, response);
					}
				}
				if (src[8] == 3){				
					String strNumberOfAttempts = 
							(String) adapterHttpSession.getAttribute(Constants.NUM_ATTEMPTS, request, response);
					int numberOfAttempts = 0;
					if (strNumberOfAttempts == null){
						numberOfAttempts = 1;
					} else {
						numberOfAttempts = Integer.parseInt(strNumberOfAttempts);
					}
					log.debug("\tNumber of attempts = " + numberOfAttempts);
					// With 3 retries, the Type 3 reads go 1, 2, 3 (storing 2 to 4), and the fourth
					// reads 4, which exceeds 3 and redirects. doNTLM increments the same counter
					// on its own failures.
					if (numberOfAttempts > challengeRetries){
						adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
						adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
						log.debug("\tNTLM logon failed after "+challengeRetries+" attempts.");
						errorRedirect(request, response, resumeUrl, adapterSession, "NTLM logon failed after "+challengeRetries+" attempts.");
						adapterResponse.setAttributeMap(ids);
						adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
						return adapterResponse;
					}				
					numberOfAttempts++;
					adapterHttpSession.setAttribute(Constants.NUM_ATTEMPTS, Integer.toString(numberOfAttempts), request, response);

				}
				// A null result means the filter has not yet produced REMOTE_USER, so the response
				// it wrote stands and the status is IN_PROGRESS.
				ids = doNTLM(request, response, adapterHttpSession, adapterSession, this.kerberosRealm.getKerberosRealmName(), ntlmAccountUsername, ntlmAccountPassword, dnsServers, dnsSite, resumeUrl);
				if(ids!=null){
					adapterResponse.setAttributeMap(ids);
					adapterResponse.setAuthnStatus(AUTHN_STATUS.SUCCESS);
				}
				else {
					adapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
				}
				return adapterResponse;

			} else{ //Kerberos Token
				log.debug("Token Type = KERBEROS");

				// If only NTLM is chosen, re-do with NTLM
				if ("NTLM".equals(this.authType)){
					// In NTLM-only mode the Negotiate request still goes to doNTLM, whose filter
					// is initialised with SPNEGO acceptance enabled.
					ids = doNTLM(request, response, adapterHttpSession, adapterSession,  this.kerberosRealm.getKerberosRealmName(), ntlmAccountUsername, ntlmAccountPassword, dnsServers, dnsSite,  resumeUrl);
					if(ids!=null){
						adapterResponse.setAttributeMap(ids);
						adapterResponse.setAuthnStatus(AUTHN_STATUS.SUCCESS);
					}
					else {
						adapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
					}
					return adapterResponse;
				} else {
					// Clears every attempt counter, including the Kerberos-only store, so a
					// Kerberos attempt starts counting afresh.
					adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
					adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
					sessionStateSupport.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
					IWASubject subj = null;
					boolean kerberosLogonFailed = false;
					try {
						subj = isUserValid(tokenValue, this.domainId);
						if (subj != null && subj.getUsername() != null){
							ids = this.getAuthnIdentifiers(subj.getUsername(), subj.getDomain());
						} else {
							log.error("\tInvalid user.");
							kerberosLogonFailed = true;
						}
					} catch (AuthnAdapterException e){
						log.error("\t"+e.getMessage());
						kerberosLogonFailed = true;
						// In Kerberos-only mode with the template enabled, the template page is
						// rendered with the resume URL in place of a redirect.
						if ("Kerberos".equals(this.authType)){
							if(this.errorTemplateKerbOnly) {
								ResponseTemplateRenderer renderer = ResponseTemplateRenderer.getInstance();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("resumeUrl", resumeUrl);
								renderer.render(response, "kerberos.only.error.template.html", params);
								log.debug("- IWAlookupAuthN return");
								adapterResponse.setAttributeMap(ids);
								adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
								return adapterResponse;
							}
						} 
					}
					// Kerberos-only mode ends with an error redirect. In Both mode the browser is
					// re-challenged with NTLM only, downgrading from Kerberos.
					if (kerberosLogonFailed){
						if ("Kerberos".equals(this.authType)){
							log.error("Kerberos authentication is selected.  NTLM not allowed.");
							adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
							errorRedirect(request, response, resumeUrl, adapterSession, "Kerberos authentication is selected, NTLM not allowed.");
							return adapterResponse;
						} 
						log.error("Kerberos Authentication Failed");
						response.addHeader("WWW-Authenticate", "NTLM");
						response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
						adapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
						response.flushBuffer();
						return adapterResponse;
					}
					log.debug("- IWAlookupAuthN return");
					adapterResponse.setAttributeMap(ids);
					adapterResponse.setAuthnStatus(AUTHN_STATUS.SUCCESS);
					return adapterResponse;

				}
			}
		} else {
			log.debug("\tWWW-Authenticate header not found");
			String strNumberOfAttempts = null;
			// Kerberos-only mode counts in SessionStateSupport, and the other modes count in the
			// adapter HTTP session. The read and the write below must use the same store.
			if ("Kerberos".equals(this.authType)){
				strNumberOfAttempts = 
						(String) sessionStateSupport.getAttribute(Constants.NUM_ATTEMPTS, request, response);
			} else {
				strNumberOfAttempts = 
						(String) adapterHttpSession.getAttribute(Constants.NUM_ATTEMPTS, request, response);
			}
			int numberOfAttempts = 0;
			if (strNumberOfAttempts == null){				
				numberOfAttempts = 0;
			} else {
				numberOfAttempts = Integer.parseInt(strNumberOfAttempts);
				log.debug("\tNumber of attempts = " + numberOfAttempts);

			}
			// A missing value counts as 0, so the first header-less request stores 1. With 3
			// retries, requests 1 to 3 are challenged and the fourth (4 > 3) fails after all
			// counters are cleared.
			numberOfAttempts++;
			if ("Kerberos".equals(this.authType)){
				log.debug("Storing Number of Attempts in Adapter Session.");
				sessionStateSupport.setAttribute(Constants.NUM_ATTEMPTS, Integer.toString(numberOfAttempts), request, response); 
			} else {
				log.debug("Storing Number of Attempts in Http Session.");
				adapterHttpSession.setAttribute(Constants.NUM_ATTEMPTS, Integer.toString(numberOfAttempts), request, response);
			}
			if (numberOfAttempts > this.challengeRetries){
				sessionStateSupport.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
				adapterHttpSession.removeAttribute(Constants.NUM_ATTEMPTS, request, response);
				adapterHttpSession.removeAttribute(Constants.NUM_TYPE1_ATTEMPTED, request, response);
				log.debug("\tLogon failed after "+challengeRetries+" attempts.");
				errorRedirect(request, response, resumeUrl, adapterHttpSession, "Logon failed after "+challengeRetries+" attempts.");
				adapterResponse.setAttributeMap(ids);
				adapterResponse.setAuthnStatus(AUTHN_STATUS.FAILURE);
				return adapterResponse;
			}
			// setHeader runs before addHeader, so Both mode sends Negotiate and then NTLM as two
			// WWW-Authenticate headers. Reversing the order would make setHeader drop the NTLM
			// header.
			if ("Kerberos".equals(this.authType) || "Both".equals(this.authType)){
				response.setHeader("WWW-Authenticate", "Negotiate");
				log.debug("\tWWW-Authenticate: Negotiate requested from client.");
			}
			if ("NTLM".equals(this.authType) || "Both".equals(this.authType)){
				response.addHeader("WWW-Authenticate", "NTLM");
				log.debug("\tWWW-Authenticate: NTLM requested from client.");
			}
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			// The template becomes the body of the 401 whenever the checkbox is set, whatever the
			// authentication type.
			if(this.errorTemplateKerbOnly) {
				ResponseTemplateRenderer renderer = ResponseTemplateRenderer.getInstance();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("resumeUrl", resumeUrl);
				renderer.render(response, "kerberos.only.error.template.html", params);
			}
			adapterResponse.setAuthnStatus(AUTHN_STATUS.IN_PROGRESS);
			// Flushing commits the 401 so the browser answers with an Authorization header on its
			// next request.
			response.flushBuffer();
			return adapterResponse;
		}
	}

}

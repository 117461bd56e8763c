/*
 * Authenticates a user at the identity provider by reading a session token cookie, checking it
 * through the configured session manager, and returning the user id plus configured extended
 * attributes as the adapter contract. When isLoggedOut reports the token, the adapter runs a
 * redirect flow between the login URL and an optional cookie provider. It records each step in the
 * transient attribute COREBLOX_AUTH_STATE so that the next call to lookupAuthN knows what has
 * already been tried. Logout uses the same attribute with the value "loggingout" to detect the
 * return from the cookie provider. Settings come from the CorebloxIDPAdapterConfiguration
 * registered in the constructor.
 */
package com.teltatec.clientservices.product.coreblox.idp;

import com.teltatec.clientservices.product.coreblox.base.BaseCorebloxAdapter;
import com.teltatec.clientservices.product.coreblox.base.CookieManager;
import com.teltatec.clientservices.product.coreblox.base.CorebloxSessionManager;
import com.teltatec.clientservices.product.coreblox.base.SessionException;
import com.teltatec.clientservices.product.coreblox.base.UserSession;
import com.teltatec.clientservices.product.coreblox.session.CoreBloxSessionStateSupport;
import com.teltatec.clientservices.product.coreblox.util.CookieHelper;
import com.teltatec.clientservices.product.coreblox.util.JSONFaultException;
import com.teltatec.clientservices.product.coreblox.util.URLBuilder;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.PluginFipsStatus;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/**
 * <p>
 * The implementation of PingFederate's IdpAuthenticationAdapter for the CoreBlox IDP Authentication Adapter.
 * This Adapter extends the BaseCorebloxAdapter
 */
public class CorebloxIDPAdapter extends BaseCorebloxAdapter
						 		implements IdpAuthenticationAdapterV2
{

    private static final AdptLogger log = new AdptLogger(CorebloxIDPAdapter.class.getName(), LoggerConfiguration.getInstance());
    
	/**
	 * Built once in the constructor and handed out unchanged by getAdapterDescriptor.
	 */
	protected IdpAuthnAdapterDescriptor adapterDescriptor;
	
    /**
     * Written only by the static block below, before any constructor runs.
     */
    private static boolean supportsSetFipsStatus;

    static {
      try {
        // Probing for the class decides whether this SDK supports FIPS metadata; a
        // ClassNotFoundException means the constructor skips reporting it.
        Class.forName("com.teltatec.sdk.PluginFipsStatus");
        supportsSetFipsStatus = true;
      }
      catch (ClassNotFoundException ignored) {
        supportsSetFipsStatus = false;
      }
    }

    /* Adapter Information */
	private static final String ADAPTER_NAME = "CoreBlox IdP Adapter";
	private static final String ADAPTER_DESCRIPTION = "The CoreBlox IdP Adapter";
	
	/* Attribute Names */
	public static final String ATTR_NAME_USERID = "userId";
	
   /* transient session attributes constants */
    private final static String AUTHENTICATING = "authenticating";

    /**
     * Holds COREBLOX_AUTH_STATE across redirects. The code uses the values "authenticating",
     * "exchanging", "exchangingCookie1", "exchangingCookie2" and "loggingout", and removes the
     * attribute when a flow ends.
     */
    private final CoreBloxSessionStateSupport sessionStateSupport = new CoreBloxSessionStateSupport();

	  /**
	   * Contract attribute names passed to the descriptor; the constructor adds only userId.
	   */
	  Set<String> attrNames = new HashSet<String>();
	
	
	/**
	 * Default constructor for the CoreBlox Authentication Adapter.
	 */
	public CorebloxIDPAdapter() {
		
		// Must run before the descriptor is built, because attrNames is passed into it.
		attrNames.add(CorebloxIDPAdapter.ATTR_NAME_USERID);
		
		CorebloxIDPAdapterConfiguration config = new CorebloxIDPAdapterConfiguration();
	
		AdapterConfigurationGuiDescriptor adapterConfGuiDesc = config.getAdapterConfigurationGuiDescriptor(ADAPTER_DESCRIPTION);
		adapterDescriptor = new IdpAuthnAdapterDescriptor(this, config.getVersionedAdapterName(ADAPTER_NAME), 
														  attrNames, true, adapterConfGuiDesc, false);

    if (supportsSetFipsStatus) {
      // report FIPS compliance in the plugin metadata
      try {
        // The metadata key is read by reflection from PluginMetadataKeys.FIPS_STATUS; any
        // reflection failure becomes a RuntimeException and aborts construction.
        Class<?> pluginMetadataKeysClass = Class.forName("com.teltatec.sdk.PluginMetadataKeys");
        adapterDescriptor.setMetadata(Collections.singletonMap((String) pluginMetadataKeysClass.getField("FIPS_STATUS").get(null),
          PluginFipsStatus.COMPLIANT));
      } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }

		// Registers the typed configuration with the base class so that getAdapterConfig can
		// return it.
		setAdapterConfig(config);
		
	}
	
	
	/*****************************************************
	 * BaseCoreBloxAdapter Subclass Implementation
	 ****************************************************/
	@Override
	public CorebloxIDPAdapterConfiguration getAdapterConfig(){
		// The cast holds as long as the configuration was stored through the typed setter below,
		// as the constructor does.
		return (CorebloxIDPAdapterConfiguration) super.getAdapterConfig();		
	}
	
	public void setAdapterConfig(CorebloxIDPAdapterConfiguration corebloxIdpAdapterConfig) {
		super.setAdapterConfig(corebloxIdpAdapterConfig);		
	}


	/*****************************************************
	 *  IdpAuthnAdapter Implementation
	 ****************************************************/
	@Override
	public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
		return adapterDescriptor;
	}	
	@Override
	public void configure(Configuration theConfiguration) {
		super.configure(theConfiguration);
	}
	
	/**
	 * authnIdentifier is ignored; the result is whatever logout reports, and false can also mean a
	 * redirect is still pending.
	 */
	public boolean logoutAuthN(Map authnIdentifier, HttpServletRequest req, HttpServletResponse resp, String resumePath) throws AuthnAdapterException {
		return logout(req, resp,resumePath);
	}

	/**
	 * Each call either finishes the flow with SUCCESS or FAILURE, or sends a redirect and returns
	 * IN_PROGRESS. Callers must therefore check the response status before writing to resp.
	 */
	public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String,Object> inParameters) throws AuthnAdapterException, IOException 
	{
		
		CorebloxIDPAdapterConfiguration config = getAdapterConfig();   
		AuthnAdapterResponse adapterResponse = new AuthnAdapterResponse(); 
		
		// The resume path is where the browser comes back to this method after each redirect.
		String resumePath = (String)inParameters.get("com.teltatec.adapter.input.parameter.resume.path");       		
        
		CookieManager cookieManager = config.getCookieManager();
		CorebloxSessionManager sessionManager = config.getSessionManager();
		Map<String, Object> userAttributes = new HashMap<String,Object>();
		AuthnPolicy authnPolicy = (AuthnPolicy)inParameters.get("com.teltatec.adapter.input.parameter.authn.policy");
        
    
    /* First we read the token cookie from the request */
    String cookiePrefix = config.getCookiePrefix();
    boolean removePrefix = config.getRemoveCookiePrefix();
    // The prefix settings decide which cookie is read and whether the prefix is stripped from its
    // value.
    String token = cookieManager.readTokenFromRequest(req, cookiePrefix, removePrefix);

    /* Check to see if it is SLO */
    if (isLoggedOut(token)) {
      /* First we look for the IsPassive flag */
      if (!authnPolicy.allowUserInteraction()) {
        // A passive request forbids redirects, so with no usable token the only outcome is FAILURE
        // with code 018.
        Event error = new Event();
        error.setCode("018");
        String errorMessage = "IsPassive flag is set - can't redirect to Login URL";
        error.setMessage(errorMessage);
        log.error(error);
        log.debug(" - lookupAuthN");

        // Clearing the state makes the next request start as a new flow.
        sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);

        adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        adapterResponse.setErrorMessage(errorMessage);
        handleError(resp, resumePath, errorMessage, null);
        
        return adapterResponse;
      }

			/* Determine whether this is a new flow */
    	String corebloxAuthState = (String)sessionStateSupport.getAttribute("COREBLOX_AUTH_STATE",req,resp);

      // An empty state means a new flow. The cookie provider is tried first when its URL is
      // configured; otherwise the browser goes straight to the login URL.
      if (StringUtils.isEmpty(corebloxAuthState)){
        if (!StringUtils.isEmpty(config.getCookieProviderUrl())) {
          log.debug("Session token not found, redirecting to the cookie provider url");
          sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchanging", req, resp, true);
    	    adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
          redirectToCookieProviderService(resp, resumePath, null);
	      } 
        else {
          log.debug("Session token not found, redirecting to the login url");
          sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", AUTHENTICATING, req, resp, true);
          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
          // The flag marks the return from the login URL. For example, a resume path "/r" becomes
          // "/r?pfLoginRedirect=true".
          resumePath += "?pfLoginRedirect=true";
          redirectToLoginURL(resp, resumePath);
	      }        
        return adapterResponse;
      }
      else if  (corebloxAuthState.equalsIgnoreCase( AUTHENTICATING)) {
        // "authenticating" means the login URL was already tried. A configured cookie provider
        // gets one more attempt and the state moves to "exchanging".
        if (!StringUtils.isEmpty(config.getCookieProviderUrl())) {
          log.debug("Session token not found after login URL, redirecting to the cookie provider url");

        sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchanging", req, resp, true);

          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
          redirectToCookieProviderService(resp, resumePath, null);
        } 
        else {
          // A true pfLoginRedirect means the user came back from the login URL and still has no
          // token, so the flow fails with code 000. A missing or false flag is treated as a fresh
          // flow and sent back to the login URL.
          String loginRedirect = req.getParameter("pfLoginRedirect");

          if (Boolean.parseBoolean(loginRedirect)) {
            Event error = new Event();
            error.setCode("000");
            String errorMessage = "Could not obtain Session Token after redirect to Login URL";
            error.setMessage(errorMessage);
            log.error(error);
            log.debug(" - lookupAuthN");
            sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);

            adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            adapterResponse.setErrorMessage(errorMessage);
            
            handleError(resp, resumePath, errorMessage, null);

          } 
          else {
            Event debug = new Event();
            debug.setCode("000");
            String debugMessage = "Could not obtain Session Token. Possibly new flow initiated. Redirect user to login URL.";
            debug.setMessage(debugMessage);
            log.debug(debug);
            log.debug(" - lookupAuthN");
            sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", AUTHENTICATING, req, resp, true);
            adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
            resumePath += "?pfLoginRedirect=true";
            redirectToLoginURL(resp, resumePath);
          }          
        }
        return adapterResponse;
      } 
      else if  (corebloxAuthState.equalsIgnoreCase("exchanging")) {
        // "exchanging" means the cookie provider found no token, so the login URL is tried next.
        // This redirect does not add pfLoginRedirect.
        Event info = new Event();

        info.setCode("001");
        info.setMessage("Session token not found, redirecting to the login url");
        log.info(info);

        // Set state to be one of the intermediate states.
        sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchangingCookie1", req, resp, true);
        adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
        redirectToLoginURL(resp, resumePath);
        return adapterResponse;
      } 
      else if  (corebloxAuthState.equalsIgnoreCase("exchangingCookie1")) {
        // After the login URL, the cookie provider gets a second attempt ("exchangingCookie2");
        // without a provider URL the flow fails with code 002.
        if (!StringUtils.isEmpty(config.getCookieProviderUrl())) {
          log.debug("Session token not found after login URL, redirecting to the cookie provider url");

          // Set state to be one of the intermediate states.
          sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchangingCookie2", req, resp, true);
          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
          redirectToCookieProviderService(resp, resumePath, null);
        } 
        else {
          Event error = new Event();
          error.setCode("002");
          String errorMessage = "Could not obtain Session Token after redirect to Login URL";
          error.setMessage(errorMessage);
          log.error(error);
          log.debug(" - lookupAuthN");

          // Clean-up.
          sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);

          // Populate the response object with Authn status and error message
          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
          adapterResponse.setErrorMessage(errorMessage);

          handleError(resp, resumePath, errorMessage, null);
        }
        return adapterResponse;
      }
      else if  (corebloxAuthState.equalsIgnoreCase("exchangingCookie2")) {
        // Both the login URL and the cookie provider have been tried, so the flow fails with code
        // 003.
        Event error = new Event();
        error.setCode("003");
        String errorMessage = "Could not obtain Session Token after redirect to Cookie Provider URL";
        error.setMessage(errorMessage);
        log.error(error);
        log.debug(" - lookupAuthN");

        // Clean-up.
        sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);

        // Populate the response object with Authn status and error message
        adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
        adapterResponse.setErrorMessage(errorMessage);

        handleError(resp, resumePath, errorMessage, null);
        
        return adapterResponse;
      }
    }

		
		// We then check to see whether the cookie is valid by passing it to the Session Manager.
    UserSession session = null;
    // This point is reached when isLoggedOut is false, or when the state matches none of the
    // branches above, for example "loggingout".
    try{
      // With authorization on, the token is checked against the configured URI fields; otherwise
      // the token is only validated.
      boolean authorizeFlag = config.getAuthorizeResource();
      if (authorizeFlag) {
       session = sessionManager.authorizeUserSession(token, config.getUriFields());
      } 
      else {
        session = sessionManager.validateToken(token);
      }
    } 
    catch (SessionException se){
      Event error = new Event();
      error.setCode("004");
      error.setException(se);

      // Only JSONFaultException causes get specific handling. Any other cause leaves session null,
      // and the null check further down turns that into FAILURE.
      if (se.getCause() instanceof JSONFaultException) {
        JSONFaultException e = (JSONFaultException)se.getCause();
        // An invalid or expired token sends the user to the login URL without changing
        // COREBLOX_AUTH_STATE.
        if(e.getjSONErrorCode().equals("INVALID_TOKEN") || e.getjSONErrorCode().equals("EXPIRED_TOKEN")) {
          String errorMessage = "Session token not found, redirecting to the login url";
          error.setMessage(errorMessage);
          log.info(error);

          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);

          redirectToLoginURL(resp, resumePath);
          
          return adapterResponse;
        } 
        else if (e.getjSONErrorCode().equals("NOT_PROTECTED")) {
          String errorMessage = "The specified resource is not protected by the Coreblox Token Service.";
          error.setMessage(errorMessage);
          log.error(error);

          // Populate the response object with Authn status and error message
          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
          adapterResponse.setErrorMessage(errorMessage);
          
          handleError(resp, resumePath, errorMessage, e);
          
          return adapterResponse;
        } 
        else if(e.getjSONErrorCode().equals("NOT_AUTHORIZED")) {
          String errorMessage = "The user is not authorized to access the resource.";
          error.setMessage(errorMessage);
          log.error(error);

          // Populate the response object with Authn status and error message
          adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
          adapterResponse.setErrorMessage(errorMessage);
          
          handleError(resp, resumePath, errorMessage, e);
          
          return adapterResponse;
        } 
        else {
          // First we look for the IsPassive flag
          if (authnPolicy.allowUserInteraction()) {
            error.setMessage("There was a problem parsing the response from the Coreblox Token Service.");
            log.error(error);

            adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
            redirectToLoginURL(resp, resumePath);
            return adapterResponse;
          } 
          else {
            String errorMessage = "There was a problem parsing the response from the Coreblox Token Service.";
            error.setMessage(errorMessage);
            log.error(error);

            adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            adapterResponse.setErrorMessage(errorMessage);
            log.debug("IsPassive flag is set - can't redirect to Login URL");

            handleError(resp, resumePath, errorMessage, e);
            
            return adapterResponse;
          }
        }
      }
    }
		
    // A null session ends in FAILURE; handleError is called before the status is set.
    if (session == null) {
      // Clean-up.
      sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);
      String errorMessage = "There was a problem validating the token.";
      
      handleError(resp, resumePath, errorMessage, null);
      
      adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
      adapterResponse.setErrorMessage(errorMessage);
      
      return adapterResponse;
    }
    else {
      // Clean-up.
      sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);

      // The ForceAuthn logout is skipped when the servlet path contains the resume path, so a
      // return from the flow does not log the user out again.
      String servletPath = req.getServletPath();
      boolean containsResumePath = servletPath.contains(resumePath);
      
      if (authnPolicy.reauthenticate() && !containsResumePath) {
        log.debug("ForceAuthn flag is set, logging out from existing session");
        adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
        logout(req, resp, resumePath);
        // logout may already have sent a redirect to the cookie provider, which commits the
        // response; a second sendRedirect on a committed response throws IllegalStateException.
        if (!resp.isCommitted()) {
          redirectToLoginURL(resp, resumePath);
        }
      } 
      else {
        // Attributes missing from the session go into the map as null values.
        String userId = session.getUserAttributes().get("userId");
        String newToken = session.getToken();
        userAttributes.put("userId", userId);
        
        for (String extendedAttributeName : this.getAdapterConfig().getExtendedAttributeNames()) {
          userAttributes.put(extendedAttributeName, session.getUserAttributes().get(extendedAttributeName));
          log.debug("Extended attribute being added to the contract: " + extendedAttributeName
            + " and its value: " + (String) session.getUserAttributes().get(extendedAttributeName));
        }
        
        // Add authn context if it is configured
        if (StringUtils.isNotEmpty(config.getAuthenticationContext())) {
          // The configured authentication context is added under the SDK's authn-context attribute
          // key only when it is non-empty.
          userAttributes.put("org.sourceid.saml20.adapter.idp.authn.authnCtx", config.getAuthenticationContext());
        }
        
        /* We write the token to the response cookie and return the success adapter response */
        cookieManager.writeTokenToResponse(newToken, req, resp);
        adapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
        
      }
      // On the ForceAuthn path the map is still empty and the status is IN_PROGRESS.
      adapterResponse.setAttributeMap(userAttributes);
      return adapterResponse;
    }
	}

  /**
   * Returns true only when logout has finished: either on the return from the cookie provider
   * ("loggingout"), or after the session was deleted and the cookie removed with no provider
   * configured. False means a redirect was sent or an error occurred. With no state and a provider
   * URL configured, nothing is deleted yet and the browser is sent to the provider first.
   */
  private boolean logout(HttpServletRequest req, HttpServletResponse resp, String resumePath) throws AuthnAdapterException{
    CorebloxIDPAdapterConfiguration config = getAdapterConfig();   
    String corebloxAuthState = (String)sessionStateSupport.getAttribute("COREBLOX_AUTH_STATE",req,resp);

    if (StringUtils.isEmpty(corebloxAuthState)) {
      if (!StringUtils.isEmpty(config.getCookieProviderUrl())) {
        log.debug("Session token not found, redirecting to the cookie provider url");
        sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchanging", req, resp, true);
        redirectToCookieProviderService(resp, resumePath, null);
        return false;
      }
    }
    else if (corebloxAuthState.equalsIgnoreCase("loggingout")) {
      sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);
      return true;
    }
    
    boolean returnValue = false;
    try{
      CookieManager cookieManager = config.getCookieManager();
      CorebloxSessionManager sessionManager = config.getSessionManager();
      String cookiePrefix = config.getCookiePrefix(); 
      boolean removePrefix = config.getRemoveCookiePrefix();
      String token = cookieManager.readTokenFromRequest(req, cookiePrefix, removePrefix);
      
      if(token != null)
        returnValue = sessionManager.deleteUserSession(token);
      else {		    	
        // With no token there is nothing to delete, which counts as a successful logout.
        returnValue = true; // there is no session to begin with
      }
      
      if (!StringUtils.isEmpty(config.getCookieProviderUrl())) {
        log.debug("Redirecting to the cookie provider url for logout");
        // The state lets the next logout call recognise the return from the provider and report
        // completion.
        sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "loggingout", req, resp, true);
        redirectToCookieProviderService(resp, resumePath, "logout");
        return false;
      } 
      else {
        // Without a cookie provider, the token cookie is removed on this response, and the result
        // is whether the session deletion succeeded.
        cookieManager.removeTokenFromResponse(resp);
      }
    } 
    catch (Exception e){
      // Any failure during deletion or redirect is logged with code 004 and reported as an
      // unfinished logout.
      Event error = new Event();
      error.setCode("004");
      error.setMessage("There was a problem with SLO.");
      error.setException(e);
      log.error(error);
      
      return false;
    }
    
    return returnValue;
  }
  
	/**
	 * Fails when no login URL is configured. For example, login URL L, parameter name p and resume
	 * path /r give L with p=/r added by the URLBuilder.
	 */
	private String getLoginURL(String resumePath) throws IOException, AuthnAdapterException {
		CorebloxIDPAdapterConfiguration config = getAdapterConfig();
		String loginURL = config.getLoginUrl();
		
		if(StringUtils.isEmpty(loginURL)){
			throw new AuthnAdapterException("Login URL not specified in the adapter configuration");
		}
		
		URLBuilder builder = super.getURLBuilderFactory().getURLBuilder(loginURL);

		if(!StringUtils.isEmpty(resumePath)){
			builder.addParameter(config.getResumePathParameter(), resumePath);	
		}
		
		loginURL = builder.build().toString();
		return loginURL;
	}
	
	private void redirectToLoginURL(HttpServletResponse resp, String resumePath) throws IOException, AuthnAdapterException	{
		resp.sendRedirect(getLoginURL(resumePath));		
	}
	
	/*****************************************************
	 * IdpAuthnAdapter methods without an implementation
	 ****************************************************/
	public Map<String, Object> getAdapterInfo() {
		// Returns no adapter information.
		return null;
	}
	
	/**
	 * This legacy overload returns null; the flow runs only through the Map-based lookupAuthN.
	 */
	public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath) {
			return null;
	}
	
	/**
	 * The cookie provider target is the PF base URL, when set, followed by the resume path. For
	 * example, base B and resume path /r give the target B/r, passed under the configured target
	 * parameter name. action is appended only when it is non-empty.
	 */
	private void redirectToCookieProviderService(HttpServletResponse response, String resumePath, String action) throws AuthnAdapterException {

		CorebloxIDPAdapterConfiguration config = getAdapterConfig();
		
		try {
			StringBuffer url = new StringBuffer(config.getCookieProviderUrl());

			// An empty provider URL is logged as a warning with code 005 and stops the flow with
			// an exception.
			if(url == null || url.length() == 0){
				Event warning = new Event();
				warning.setCode("005");
				String message = "Cookie Provider URL not specified in the adapter configuration.";
				warning.setMessage(message);
				log.warn(warning);
				
				throw new AuthnAdapterException(message);
			}
			String targetResource = "";
			if(!StringUtils.isEmpty(config.getPFBaseUrl())){
				targetResource = config.getPFBaseUrl();
			}
			targetResource += resumePath;
			
			url = CookieHelper.addParameter(url, config.getCookieProviderTarget(), targetResource);
			if(!StringUtils.isEmpty(action)) {
				url = CookieHelper.addParameter(url,  "action", action);
			}
			log.debug("Do redirect to Cookie URL. URL = " + url);

			response.sendRedirect(url.toString());
		} 
		catch (IOException e) {
			// An I/O failure while redirecting is logged with code 006 and rethrown as an
			// AuthnAdapterException that keeps the cause.
			Event error = new Event();
			error.setCode("006");
			String message = "Error in redirecting the user to the Cookie Provider URL.";
			error.setMessage(message);
			error.setException(e);
			log.error(error);
			
			throw new AuthnAdapterException(message, e);
		}

	}
	
}

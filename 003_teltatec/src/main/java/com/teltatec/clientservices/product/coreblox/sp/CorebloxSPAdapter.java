/*
 * Acts as the SP-side authentication adapter that turns the subject attributes of an incoming SSO
 * into a token-service user session and writes its token to the browser as a cookie. It can also
 * authorize a protected resource chosen by authentication context and an attribute filter,
 * round-trip through a cookie provider, and forward extended attributes by cookie, query parameter
 * or an encrypted token. createAuthN drives sign-on, logoutAuthN ends the session, and
 * lookupLocalUserId resolves the local user or redirects to account linking. Every method reads
 * its settings from the configuration held by the base class. The session-state attribute
 * COREBLOX_AUTH_STATE, set to "exchanging" or "loggingout", carries progress across the
 * cookie-provider redirect, so these methods are entered twice in that flow.
 */
package com.teltatec.clientservices.product.coreblox.sp;

import com.teltatec.clientservices.product.coreblox.base.BaseCorebloxAdapter;
import com.teltatec.clientservices.product.coreblox.base.CookieManager;
import com.teltatec.clientservices.product.coreblox.base.CorebloxSessionManager;
import com.teltatec.clientservices.product.coreblox.base.SessionException;
import com.teltatec.clientservices.product.coreblox.base.UserSession;
import com.teltatec.clientservices.product.coreblox.util.CookieHelper;
import com.teltatec.clientservices.product.coreblox.util.URLBuilder;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.coreblox.shade.org.apache.commons.collections.MultiMap;
import com.teltatec.coreblox.shade.org.apache.commons.collections.map.MultiValueMap;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.opentoken.Agent;
import com.teltatec.opentoken.AgentConfiguration;
import com.teltatec.opentoken.TokenException;
import com.teltatec.opentoken.util.UrlHelper;
import com.teltatec.sdk.PluginFipsStatus;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.sp.authn.SpAuthenticationAdapter;
import org.sourceid.saml20.adapter.sp.authn.SsoContext;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.websso.bindings.FormPost;

/**
* CoreBlox SP authentication adapter.
*/
public class CorebloxSPAdapter extends BaseCorebloxAdapter implements SpAuthenticationAdapter
{
  /**
   * One static logger shared by every adapter instance.
   */
  private static final AdptLogger log = new AdptLogger(CorebloxSPAdapter.class.getName(), LoggerConfiguration.getInstance());
  
  /**
   * Built once in the constructor and handed back unchanged by getAdapterDescriptor.
   */
  protected AuthnAdapterDescriptor adapterDescriptor;

  /**
   * Set only by the static block below; the constructor relies on it to decide whether to attach
   * FIPS metadata.
   */
  private static boolean supportsSetFipsStatus = false;

  static {
    try {
      // Class.forName is used purely as a presence probe: on an SDK without this class it throws
      // ClassNotFoundException and the flag stays false, so the reflective metadata code in the
      // constructor never runs there.
      Class.forName("com.teltatec.sdk.PluginFipsStatus");
      supportsSetFipsStatus = true;
    } catch (ClassNotFoundException e) {
      supportsSetFipsStatus = false;
    }
  }

  private static final String ADAPTER_NAME = "CoreBlox SP Adapter";
  
  
  /**
   * Shown in the configuration GUI; the keys it names match the extra keys that createAuthN routes
   * to user attributes.
   */
  private static final String ADAPTER_DESCRIPTION = "The CoreBlox SP Adapter - " 
    + "Note, the userId can be further qualified by extending the attribute contract to contain an attribute called 'userId-qualifier'.  " 
    + "This may be required in cases where userId is not unique in an urderlying user store.  " 
    + "Additional parameters that will be sent to the CoreBlox Token Service if configured are 'uri.instance', 'uri.resource', and 'uri.action'";
  
  /**
   * Construct a CoreBloxAdapter instance
   */
  public CorebloxSPAdapter()
  {
    
    Package plugin = CorebloxSPAdapterConfiguration.class.getPackage();
    // Read from the jar manifest of the configuration class's package; getImplementationVersion
    // returns null when the manifest has no such entry, which makes the name end in "null".
    String version = plugin.getImplementationVersion();
    String name = ADAPTER_NAME + " " + version;
    
    CorebloxSPAdapterConfiguration config = new CorebloxSPAdapterConfiguration();
    // The GUI descriptor comes from the same configuration object that setAdapterConfig stores at
    // the end of the constructor.
    AdapterConfigurationGuiDescriptor adapterConfGuiDesc = config.getAdapterConfigurationGuiDescriptor(ADAPTER_DESCRIPTION);
    
    // The attribute contract passed here holds only userId.
    this.adapterDescriptor =
    	new AuthnAdapterDescriptor(this,
    			name,
    			createAttributeContract(),
    			true,
    			adapterConfGuiDesc
    			);
    // Declare FIPS compliance when the SDK supports the metadata key
    if (supportsSetFipsStatus) {
      try {
         // The metadata key is read reflectively as a static field through get(null), so this code
         // links only when the key class exists. Any reflective failure is rethrown as a
         // RuntimeException, which aborts construction.
         Class<?> pluginMetadataKeysClass = Class.forName("com.teltatec.sdk.PluginMetadataKeys");
         adapterDescriptor.setMetadata(Collections.singletonMap((String)pluginMetadataKeysClass.getField("FIPS_STATUS").get(null),
                 PluginFipsStatus.COMPLIANT));
      } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
         throw new RuntimeException(e);
      }
    }

    // Stores the configuration in the base class; getAdapterConfig casts it back to the SP
    // configuration type, which this call guarantees.
    setAdapterConfig(config);
  }

  /**
   * Returns the metadata for the adapter
   */
  @Override
  public AuthnAdapterDescriptor getAdapterDescriptor()
  {
    return adapterDescriptor;
  }

  /**
   * Returns a set with the attributes included with this adapter. 
   */
  private Set<String> createAttributeContract()
  {
    // A new mutable set is built on each call, so createAuthN can add its extra keys without
    // changing the contract given to the descriptor.
    Set<String> attrNames = new HashSet<String>();
    attrNames.add("userId");
    return attrNames;
  }

  /**
   * Main entry point for the adapter and contains the logic for the adapter.
   */
  @Override
  public Serializable createAuthN(SsoContext ssoContext, HttpServletRequest httpRequest,
    HttpServletResponse httpResponse, String resumePath)
    throws AuthnAdapterException, IOException
  {
    // The configuration is fetched once and reused for the whole request.
    CorebloxSPAdapterConfiguration config = getAdapterConfig();
    UserSession userSession = null;
    
    // **************** Look for existing session and validate it **************** //   
    
    if (!config.isIgnoreSessionEnabled)
    {
      log.debug("Searching incoming cookies for existing session...");

      // Null when no token cookie exists, when the token counts as logged out, or when validation
      // fails; any of these leads to creating a new session below.
      userSession = getUserSessionIfItExists(httpRequest);
      
      log.debug(userSession == null ? "No session found." : "Existing session found.");
    }
    
    // **************** Send attribute map to TS in order to authenticate **************** //

    if (userSession == null)
    { 
      // Attributes whose keys are in this set go to user attributes. All others become session
      // attributes or are dropped, depending on configuration.
      Set<String> corebloxKeys = createAttributeContract();
      corebloxKeys.add("userId-qualifier");
      corebloxKeys.add("uri.instance");
      corebloxKeys.add("uri.resource");
      corebloxKeys.add("uri.action");
      
      // Only the single value of each attribute is used below, through getValue.
      Map<String, AttributeValue> subjectAttrs = ssoContext.getSubjectAttrs();
      Map<String, Object> sessionAttributes = new HashMap<String, Object>();
      Map<String, Object> userAttributes = new HashMap<String, Object>();
     
      for (String key : subjectAttrs.keySet())
      {
        AttributeValue attribute = subjectAttrs.get(key);
        log.debug("attribute key was [" + key + "] [" + attribute + "]");
       
        if (attribute != null)
        {
          // User attributes are the default target for keys in the set above.
          Map<String, Object> targetAttributeMap = userAttributes;

          if (!corebloxKeys.contains(key))
          {
            // When sending session attributes is off, attributes outside the set are skipped
            // entirely.
            if (getAdapterConfig().isSendSessionAttributesEnabled() == true)
            {
              // Attributes outside the CoreBlox keys are sent as session attributes.
              targetAttributeMap = sessionAttributes;
            }
            else
            {
              continue;
            }
          }

          // Only the first dot splits the key. For example, "uri.resource"=R and "uri.action"=A
          // both land in userAttributes as {"uri": {"resource": R, "action": A}}, and "a.b.c"
          // becomes parent "a" with child "b.c".
          if (key.contains("."))
          {
             // split a dotted key into parent key and child key of a nested map
             Map<String, Object> childKeyValues = new HashMap<String, Object>(); 
             String parentKey = key.substring(0,key.indexOf("."));
             String childKey = key.substring(key.indexOf(".")+1);
             log.debug("parentKey: " + parentKey + ", childKey: " + childKey);
             // A second dotted key with the same parent reuses the nested map stored for the
             // first, so the children merge rather than replace each other.
             if (targetAttributeMap.get(parentKey) != null)
             {
                // add to the nested map already created for this parent key
                childKeyValues = (Map<String, Object>)targetAttributeMap.get(parentKey);
             }
             childKeyValues.put(childKey, attribute.getValue());
             targetAttributeMap.put(parentKey, childKeyValues);
          }
          else
          {
             targetAttributeMap.put(key, attribute.getValue());
          }
        }
      }
      
      log.debug("Session Attributes: " + sessionAttributes.toString());
      log.debug("User Attributes: " + userAttributes.toString());
      try
      {      
        // Both maps go to the token service in one call; a SessionException is wrapped so the SSO
        // fails with an adapter exception.
        userSession = config.getSessionManager().createUserSession(userAttributes, sessionAttributes);
      }
      catch (SessionException e)
      {
      	throw new AuthnAdapterException(e);
      }
    
      if (userSession == null)
      {
      	throw new AuthnAdapterException("Recieved null response parsing user session creation");
      }
    }
    
    // Captured before authorization; the cookie written later uses this value even after
    // authorizeUserSession replaces userSession.
    String newToken = userSession.getToken();
    
    // **************** Try to authorize access to resource **************** //
   
    if (config.getAuthorizeResource())
    {
      // A copy of the configured URI fields, so values from a matching row don't alter the
      // configuration's map.
      Map<String,String> resourceAttributes = new HashMap<String,String>(config.getUriFields());
      log.debug("resourceAttributes = " + resourceAttributes);
      boolean foundMatch = false;

      Table protectedResourceTable = config.getProtectedResourceTable();

      if (protectedResourceTable != null)
      {
         log.debug("Authentication Context = " + ssoContext.getAuthenticationContext());

         ListIterator<Row> iterator = protectedResourceTable.getRows().listIterator();
         // Rows are scanned in table order and the first matching row wins; the loop stops as soon
         // as foundMatch is set.
         while (iterator.hasNext() && !foundMatch)
         {
            Row protectedResourceMappingRow = iterator.next();
            String authContextEntry = protectedResourceMappingRow.getFieldValue("Auth Context");
            // A row applies only when its Auth Context equals the SSO authentication context,
            // ignoring case.
            if (ssoContext.getAuthenticationContext().equalsIgnoreCase(authContextEntry))
            {
               // An empty filter counts as a match, so the row's Auth Context alone selects it.
               Boolean attributesMatch = true;
               String attributesFilterEntry = protectedResourceMappingRow.getFieldValue("Attribute Filter");
               if (!StringUtils.isEmpty(attributesFilterEntry))
               {
                  // Evaluate expression in attribute extended contract and filter field.
                  ScriptEngineManager mgr = new ScriptEngineManager();
                  // Relies on a script engine registered under the name JavaScript being available
                  // in the JVM.
                  ScriptEngine engine = mgr.getEngineByName("JavaScript");
                  // Example: the filter "${role} = 'admin' AND ${dept} = 'it'" with role=admin and
                  // dept=it becomes "'admin' == 'admin' && 'it' == 'it';", which evaluates to
                  // true.
                  String expression = createExpression(ssoContext.getSubjectAttrs(), attributesFilterEntry);

                  try
                  {
                     // A null result is treated as no match by the check below.
                     attributesMatch = (Boolean)engine.eval(expression);
                  }
                  catch (ScriptException e)
                  {
                     // The error is reported on the response through handleError before processing
                     // is aborted with an exception.
                     handleError(httpResponse, resumePath, e.getMessage(), e);
                     throw new AuthnAdapterException("There was a problem evaluating expression: "
                              + expression + ". Aborting processing.");
                  }
                  log.debug("Expression evaluation = " + attributesMatch);
               }
               if (attributesMatch != null && attributesMatch)
               {
                  foundMatch = true;
                  log.debug("Existing Protected Resource =" + resourceAttributes);
                  // The matched row's Resource, Instance and Action replace the configured
                  // resource, instance and action.
                  resourceAttributes.put("resource", protectedResourceMappingRow.getFieldValue("Resource"));
                  resourceAttributes.put("instance", protectedResourceMappingRow.getFieldValue("Instance"));
                  resourceAttributes.put("action", protectedResourceMappingRow.getFieldValue("Action"));
                  log.debug("New Protected Resource =" + resourceAttributes);
               }
            }

         }
      }
      
      // Request authorization to the protected resource.
      try
      {
         // If no row matched, authorization is still requested, using only the configured URI
         // fields. Failure is wrapped like session creation.
         userSession = config.getSessionManager().authorizeUserSession(userSession.getToken(), resourceAttributes);
      }
      catch (SessionException e)
      {
         throw new AuthnAdapterException(e);
      }
    }
    
    log.debug("Token was " + (newToken == null ? "null" : "present"));

    // **************** Write the CoreBlox token to the browser **************** //
    
    config.getCookieManager().writeTokenToResponse(newToken, httpRequest, httpResponse);
    
    SessionStateSupport sessionStateSupport = new SessionStateSupport();
    // Empty on the first pass. After the redirect below it holds "exchanging", so the next entry
    // takes the else branch.
    String corebloxAuthState = (String) sessionStateSupport.getAttribute("COREBLOX_AUTH_STATE", httpRequest, httpResponse);
    if (StringUtils.isEmpty(corebloxAuthState))
    {
       if (!StringUtils.isEmpty(config.getCookieProviderUrl()))
       {
          // Recording "exchanging" before redirecting is what lets the returning request skip a
          // second redirect.
          sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchanging", httpRequest, httpResponse, true);

          UrlHelper redirectUrl = new UrlHelper(config.getCookieProviderUrl());
          String targetResource = "";
          if (!StringUtils.isEmpty(config.getPFBaseUrl()))
          {
             targetResource = config.getPFBaseUrl();
          }
          // With an empty base URL the target is just the resume path; otherwise the base URL is
          // prefixed, e.g. base B with resume path /r gives B/r.
          targetResource = targetResource + resumePath;
          redirectUrl.addParameter(config.getCookieProviderTarget(), URLEncode(targetResource));
          // The token is Base64-decoded to a string, URL-encoded, and sent under the token
          // cookie's name so the provider can set the cookie.
          redirectUrl.addParameter(config.getCookieManager().getCookieConfiguration().getName(), URLEncode(new String(Base64.decodeBase64(userSession.getToken()))));

          log.debug("Redirect to cookie provider: " + redirectUrl.toString());
          httpResponse.sendRedirect(redirectUrl.toString());

          // Returning null after sendRedirect ends this pass; the resume path brings the browser
          // back to createAuthN.
          return null;
       }
    }
    else
    {
       CookieManager cookieManager = config.getCookieManager();
       String cookiePrefix = config.getCookiePrefix();
       boolean removePrefix = config.getRemoveCookiePrefix();
       // On return from the provider the token is re-read from the request cookies with the
       // configured prefix handling. The state is then cleared so the next SSO starts from the
       // first-pass branch.
       newToken = cookieManager.readTokenFromRequest(httpRequest, cookiePrefix, removePrefix);
       sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", httpRequest, httpResponse);
    }

    // **************** Handle extended attributes **************** //
    
    if (!config.getExtendedAttributeTransferMethod().equalsIgnoreCase("None"))
    {
       // Starts as the SSO target resource and grows with each query parameter appended below.
       String redirectUrl = ssoContext.getTargetResourceUrl();
       // Multi-valued attributes are flattened into one list of values per key.
       MultiMap extendedMultiMap = convertToMultiMap(ssoContext.getSubjectAttrs());
       Map otkAttributes = new HashMap();  
      if(extendedMultiMap != null && extendedMultiMap.size() > 0)
      {
         Set infoNames = extendedMultiMap.keySet();
         Iterator iterator = infoNames.iterator();
         log.debug("--Begin Extended Attributes--");
         while(iterator.hasNext())
         {
            String infoName = iterator.next().toString();
            // Only the first value of each attribute is forwarded.
            String infoValue = ((List<String>) extendedMultiMap.get(infoName)).get(0);
            //Process in case non null values exist
            if(infoName!=null && infoValue!=null)
            {
               log.debug(infoName+":"+infoValue);
               if (config.getExtendedAttributeTransferMethod().equalsIgnoreCase("Cookie"))
               {
                  log.debug("Sending extended attributes through browser cookies");
                  config.getCookieManager().writeExtendedAttributeCookieToResponse(infoName, infoValue, httpResponse);
               }
               else if (config.getExtendedAttributeTransferMethod().equalsIgnoreCase("Query Parameter"))
               {
                  log.debug("Sending extended attributes through query parameter");
                  // Each builder starts from the already extended URL, so parameters accumulate
                  // across iterations.
                  URLBuilder builder = super.getURLBuilderFactory().getURLBuilder(redirectUrl);
                  builder = builder.addParameter(infoName, infoValue);
                  redirectUrl = builder.build().toString();
               }
               else // OpenToken
               {
                  // Reached for any method other than Cookie or Query Parameter, but the token
                  // below is written only when the method is "OpenToken".
                  otkAttributes.put(infoName, infoValue);
               }
            }
         }
         if (config.getExtendedAttributeTransferMethod().equalsIgnoreCase("OpenToken"))
         {
            String otkValue = null;
            // The token name is the configured holder and the password comes from configuration.
            // Verbose error messages are off, and trailing backslashes are removed.
            AgentConfiguration agentConfiguration = new AgentConfiguration(false);
            agentConfiguration.setTokenName(config.getOtkHolder());
            agentConfiguration.setPassword(config.getOtkPassword());
            agentConfiguration.setCipherSuite(2);
            agentConfiguration.setUseVerboseErrorMessages(false);
            agentConfiguration.setRemoveTrailingBackslash(true);
            Agent agent = null;

            agent = new Agent(agentConfiguration);

            try
            {
               // subject is set from the first userId value and overrides any attribute of the
               // same name collected above.
               otkAttributes.put("subject", ((List<String>) extendedMultiMap.get("userId")).get(0));
               otkValue = agent.writeToken(otkAttributes);
            }
            catch (TokenException e)
            {
               throw new AuthnAdapterException(e);
            }
            log.debug("Encrypted OpenToken " + (otkValue == null ? "not created" : "created"));
            // Anything other than Cookie or POST falls through to the query-parameter branch.
            if (config.getOtkTransferMethod().equalsIgnoreCase("Cookie"))
            {
               log.debug("Sending OpenToken through cookie");
               config.getCookieManager().writeExtendedAttributeCookieToResponse(config.getOtkHolder(), otkValue, httpResponse);
            }
            else if (config.getOtkTransferMethod().equalsIgnoreCase("POST"))
            {
               log.debug("Sending OpenToken through post");
               StringBuffer url = new StringBuffer(redirectUrl);
               Map<String, String> postParams= new HashMap<String, String>();
               postParams.put(config.getOtkHolder(), otkValue);
               // FormPost writes a form to the response that posts the token to redirectUrl.
               FormPost.post(url.toString(), postParams, httpResponse);
            }
            else // Query Parameter
            {
               log.debug("Sending OpenToken through query parameter");
               URLBuilder builder = super.getURLBuilderFactory().getURLBuilder(redirectUrl);
               builder = builder.addParameter(config.getOtkHolder(), otkValue);
               redirectUrl = builder.build().toString();
            }
         }
         log.debug("--End Extended Attributes--");
      }
      log.debug("redirectUrl = " + redirectUrl);
      // Set whenever the transfer method is not None, even when no attribute was added.
      ssoContext.setTargetResourceUrl(redirectUrl);
    }
    
    // Every path of this method returns null as the authentication bean.
    return null;
  }
  
 
  @Override
	public boolean logoutAuthN(Serializable authnBean, HttpServletRequest req, HttpServletResponse resp, String resumePath) throws AuthnAdapterException, IOException
	{
    CorebloxSPAdapterConfiguration config = getAdapterConfig();

    SessionStateSupport sessionStateSupport = new SessionStateSupport();
    // Empty means the first entry. "loggingout" means a return from the provider's logout
    // redirect. "exchanging" falls through to deleting the session.
    String corebloxAuthState = (String) sessionStateSupport.getAttribute("COREBLOX_AUTH_STATE", req, resp);
    if (StringUtils.isEmpty(corebloxAuthState))
    {
       if (!StringUtils.isEmpty(config.getCookieProviderUrl()))
       {
          log.debug("Session token not found, redirecting to the cookie provider url");
          // On the next entry the state reads "exchanging", which is neither empty nor
          // "loggingout", so that request goes on to delete the session.
          sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "exchanging", req, resp, true);
          redirectToCookieProviderService(resp, resumePath, null);
          return false;
       }
    }
    else if (corebloxAuthState.equalsIgnoreCase("loggingout"))
    {
       // Second pass after the logout redirect: the state is cleared and logout reports success
       // without touching the session again.
       sessionStateSupport.removeAttribute("COREBLOX_AUTH_STATE", req, resp);
       return true;
    }

    boolean returnValue = false;
    try
    {
      CookieManager cookieManager = config.getCookieManager();
      CorebloxSessionManager sessionManager = config.getSessionManager();
    	
      String cookiePrefix = config.getCookiePrefix();
      boolean removePrefix = config.getRemoveCookiePrefix();

      String token = cookieManager.readTokenFromRequest(req, cookiePrefix, removePrefix);
    	
      // A missing token counts as success; otherwise the result comes from the session manager's
      // delete call.
      returnValue = token != null ? sessionManager.deleteUserSession(token) : true;

    	if (!StringUtils.isEmpty(config.getCookieProviderUrl()))
    	{
    	   log.debug("Redirecting to the cookie provider url for logut");
    	   // Marks the state so the provider's return lands in the "loggingout" branch above.
    	   // False is returned because the response is now a redirect.
    	   sessionStateSupport.setAttribute("COREBLOX_AUTH_STATE", "loggingout", req, resp, true);
    	   redirectToCookieProviderService(resp, resumePath, "logout");
    	   return false;
    	}
    	// The token cookie is removed here only when no cookie provider is configured.
    	cookieManager.removeTokenFromResponse(resp);
    	return returnValue;
    }
    catch (Exception e)
    {
       // Any failure while ending the session is reported as an SLO problem.

       Event error = new Event();
       // Any exception in the deletion path is logged as event 007 and logout reports false
       // instead of throwing.
       error.setCode("007");
       error.setMessage("There was a problem with SLO.");
       error.setException(e);
       
       log.error(error);

       return false;
    }
  }
/**
  * Looks up the local user id in an existing CoreBlox session, otherwise redirects to account linking.
  */
  @Override
  public String lookupLocalUserId(HttpServletRequest httpRequest,
    HttpServletResponse httpResponse, String partnerIdpEntityId,
    String resumePath) throws AuthnAdapterException, IOException
  {
    CorebloxSPAdapterConfiguration config = getAdapterConfig();
    
    try
    {
      // Uses the same lookup as createAuthN, so a logged-out or unverifiable token gives null.
      UserSession userSession = getUserSessionIfItExists(httpRequest);
      if (userSession != null && userSession.getUserAttributes() != null) 
      {
        log.debug("userAttributes during lookupLocalUserId found. keyset: " + userSession.getUserAttributes().keySet());
        if (userSession.getUserAttributes().get("userId") != null)
        {
          // The userId user attribute, when present, is the local user id.
          return userSession.getUserAttributes().get("userId");
        }
        log.debug("userId not found in userAttributes.");
      }
    	              
        // No user id in a session: send the user to the SP application's account linking service.
        redirectToAccountLinkingService(httpResponse, resumePath, partnerIdpEntityId);
        // Null after the redirect signals that no local id is known yet.
        return null;
    }
    catch (Exception e)
    {
    	// Failures, including the adapter exception from the redirect helper, are reported through
    	// handleError and yield null.
    	handleError(httpResponse, resumePath, e.getMessage(), e);
    	return null;
    }
  }
  
  /**
   * Retrieve valid session if it exists
   */
  public UserSession getUserSessionIfItExists(HttpServletRequest httpRequest)
  {
    CorebloxSPAdapterConfiguration config = getAdapterConfig();
    CorebloxSessionManager sessionManager = config.getSessionManager();
    CookieManager cookieManager = config.getCookieManager();
    
    String cookiePrefix = config.getCookiePrefix();
    boolean removePrefix = config.getRemoveCookiePrefix();

    // Read with the same prefix settings used by logout and by the cookie-provider return path.
    String existingToken = cookieManager.readTokenFromRequest(httpRequest, cookiePrefix, removePrefix);
    UserSession userSession = null;
    
    // Validation is skipped when isLoggedOut reports true for the token, leaving the session null.
    if (!isLoggedOut(existingToken))
    {
    	try
    	{
    		userSession = sessionManager.validateToken(existingToken);
    	}
    	catch (SessionException e)
    	{
        // A token-service failure is logged as a warning and null is returned, so createAuthN goes
        // on to create a fresh session.
        Event warn = new Event();
        
        warn.setCode("008");
        warn.setMessage("There was a problem connecting to the Coreblox Token Service.");
        warn.setException(e);
        
        log.warn(warn);
    	}
    }

    return userSession;
  }
  
  /**
   * Redirects the user to the configured account linking service with the resume path and partner IdP entity id.
   */
  private void redirectToAccountLinkingService(HttpServletResponse response, String resumePath, String partnerIdpEntityId) throws AuthnAdapterException
  {
    CorebloxSPAdapterConfiguration config = getAdapterConfig();
    try
    {
    	String accountLinkURL = config.getAccountLinkURL();
    	URLBuilder builder = super.getURLBuilderFactory().getURLBuilder(accountLinkURL);

    	// A null or empty account-link URL is logged as event 009 and aborts with an adapter
    	// exception.
    	if (accountLinkURL == null || accountLinkURL.length() == 0)
    	{
    		String errorMessage = "Account Link Service not specified in the Adapter configuration.";
        
        Event error = new Event();
        
        error.setCode("009");
        error.setMessage(errorMessage);
        
        log.error(error);
        
    		throw new AuthnAdapterException(errorMessage);
    	}

    	// The resume path and partner IdP entity id are added under the parameter names taken from
    	// configuration.
    	builder = builder.addParameter(config.getResumePathParameter(), resumePath).addParameter(config.getPartnerIdpEntityIdParameter(), partnerIdpEntityId);
    	accountLinkURL = builder.build().toString();
    	log.debug("Do redirect to SP application Account Linking Service. URL = " + accountLinkURL);
    	response.sendRedirect(accountLinkURL);
    	return;
    }    
    catch (IOException ioe)
    {
    	String errorMessage =  "Error in redirecting the user to the Account Link Service.";  
      
      Event error = new Event();
      
      error.setCode("010");
      error.setMessage(errorMessage);
      
      log.error(error);
      
      // An IOException from sendRedirect is logged as event 010 and rethrown as an adapter
      // exception carrying only the message.
      throw new AuthnAdapterException(errorMessage);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void configure(Configuration theConfiguration)
  {
    // Delegates entirely to the base class; no SP-specific setup happens here.
    super.configure(theConfiguration);
  }

  /**
   * Returns {@link CorebloxSPAdapterConfiguration} cast to {@link CorebloxSPAdapterConfiguration}
   */
  @Override
  public CorebloxSPAdapterConfiguration getAdapterConfig()
  {
    // The cast holds because the constructor stores a CorebloxSPAdapterConfiguration through
    // setAdapterConfig.
    return (CorebloxSPAdapterConfiguration) super.getAdapterConfig();
  }
  
  /**
   * Sets a {@link CorebloxSPAdapterConfiguration} that will be returned from calls to {@link #getAdapterConfig()}
   */
  public void setAdapterConfig(CorebloxSPAdapterConfiguration config)
  {
    super.setAdapterConfig(config);
  }
     
  
  private MultiMap convertToMultiMap(Map<String, AttributeValue> attributes)
  {
    // MultiValueMap collects repeated puts for one key into a list, which is why callers read
    // get(key) as a List.
    MultiMap outmap = new MultiValueMap();
    for(Map.Entry<String, AttributeValue> e: attributes.entrySet())
    {
    	String key = e.getKey();
    	// Attributes with no value object are left out of the map.
    	if(e.getValue() == null)
    		continue;
    	if(e.getValue().isMultiValue())
    	{
    		for(String s: e.getValue().getValues())
    			outmap.put(key, s);
    	}
    	else
    	{
    		outmap.put(key, e.getValue().getValue());
    	}
    }
    // Logs the number of distinct keys, not the total number of values.
    log.debug(String.valueOf(outmap.entrySet().size()));
    return outmap;
  }
  
  /**
   * Builds the script text for an Attribute Filter entry. Each ${name} placeholder is swapped for
   * the quoted, escaped value of the attribute of that name, then =, AND and OR are rewritten as
   * script operators.
   */
  protected static String createExpression(Map<String, AttributeValue> identifiers, String attributesFilter)
  {
     log.debug("attributesFilter = " + attributesFilter);
     String expression = null;
     expression = attributesFilter;
     // The semicolon is appended before substitution, so every expression ends as a complete
     // script statement.
     expression = expression + ";";


     for (Map.Entry<String, AttributeValue> entry : identifiers.entrySet())
     {
        String key = entry.getKey();
        if (entry.getValue() == null)
        {
           // Attributes with no value object are skipped, which leaves their placeholder text in
           // the expression unchanged.
           continue;
        }
        String value = entry.getValue().getValue();
        // A null single value is not escaped and is inserted as the quoted text 'null'.
        if (value != null)
        {
           // keep attribute values inside the quoted script literal
           value = escapeScriptString(value);
        }
        expression = expression.replace("${" + key + "}", "'" + value + "'");
     }
     // Operator rewriting runs over the whole expression after all placeholders have been
     // substituted.
     expression = expression.replace("=", "==");
     expression = expression.replace("AND", "&&");
     expression = expression.replace("OR", "||");
     log.debug("Expression = " + expression);

     return expression;
  }

  private static String escapeScriptString(String value)
  {
     StringBuilder sb = new StringBuilder(value.length());
     for (int i = 0; i < value.length(); i++)
     {
        char c = value.charAt(i);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '=')
        {
           sb.append(c);
        }
        else
        {
           // Formats the UTF-16 code unit as four lowercase hex digits; a character outside the
           // BMP yields two escapes, one for each surrogate.
           sb.append(String.format("\\u%04x", (int) c));
        }
     }
     return sb.toString();
  }
  
  /**
   * Redirects to the configured cookie provider. The target parameter holds the base URL plus
   * resume path, and an action parameter is added only when an action is given; logoutAuthN passes
   * "logout".
   */
  private void redirectToCookieProviderService(HttpServletResponse response, String resumePath, String action) throws AuthnAdapterException
  {
    CorebloxSPAdapterConfiguration config = getAdapterConfig();
    try
    {
      StringBuffer url = new StringBuffer(config.getCookieProviderUrl());

      // An empty configured URL is logged as event 011 and aborts with an adapter exception.
      if (url == null || url.length() == 0)
      {
        String errorMessage = "Cookie Provider URL not specified in the adapter configuration";

        Event error = new Event();
        
        error.setCode("011");
        error.setMessage(errorMessage);
        
        log.error(error);
        
        throw new AuthnAdapterException(errorMessage);        
      }
        
      String targetResource = "";
      if (!StringUtils.isEmpty(config.getPFBaseUrl()))
      {
        targetResource = config.getPFBaseUrl();
      }
      targetResource = targetResource + resumePath;
      // Here targetResource is passed to CookieHelper as is, while createAuthN passes it through
      // URLEncode before adding it.
      url = CookieHelper.addParameter(url, config.getCookieProviderTarget(), targetResource);

      if (!StringUtils.isEmpty(action))
      {
        url = CookieHelper.addParameter(url, "action", action);
      }

      log.debug("Do redirect to Cookie URL. URL = " + url);
        
      response.sendRedirect(url.toString());
      return;
    }
    catch (IOException ioe)
    {
      String errorMessage = "Error in redirecting the user to the Cookie Provider URL";

      Event error = new Event();
      
      // Shares event code 007 with the SLO failure logged in logoutAuthN.
      error.setCode("007");
      error.setMessage(errorMessage);
      error.setException(ioe);
      log.error(error);

      throw new AuthnAdapterException(errorMessage);
    }
  }
}

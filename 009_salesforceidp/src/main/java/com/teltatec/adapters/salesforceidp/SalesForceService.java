package com.teltatec.adapters.salesforceidp;

import com.sforce.soap.partner.GetUserInfoResult;
import com.sforce.soap.partner.SessionHeader;
import com.sforce.soap.partner.SforceService;
import com.sforce.soap.partner.Soap;
import com.sforce.soap.partner.sobject.SObject;
import com.sun.xml.bind.api.JAXBRIContext;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Headers;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Provides web service access to Salesforce.com
 *
 */
public class SalesForceService {

    /** Logger for this class.
     */
    private Logger _logger = Logger.getLogger(SalesForceService.class);
    
    /**
     * The binding and JAXB context are created lazily, once per instance, and then reused.
     * Endpoint and session header are reset on this shared binding on every call, which is why
     * getUserAttributes is synchronized.
     */
    private Soap _binding;
    
    private JAXBContext _context = null;
    /**
     * Results from the UserInfo object
     */
    private GetUserInfoResult _userInfoResult;

    public static final String SUBJECT          = "subject";
    public static final String USER_EMAIL       = "userEmail";
    public static final String USER_FULL_NAME   = "userFullName";
    public static final String USER_ID          = "userId";
    public static final String CURRENCY_SYMBOL  = "currencySymbol";
    public static final String ORG_ID           = "orgId";
    public static final String ORG_NAME         = "orgName";
    public static final String PROFILE_ID       = "profileId";
    public static final String PROFILE_NAME     = "profileName";
    public static final String ROLE_ID          = "roleId";
    public static final String ROLE_NAME        = "roleName";
    public static final String USER_LANGUAGE    = "userLanguage";
    public static final String USER_LOCALE      = "userLocale";
    public static final String USER_TIME_ZONE   = "userTimeZone";
    public static final String USER_TYPE        = "userType";
    public static final String USER_UI_SKIN     = "userUiSkin";

    /**
     * The contract is a static set shared by all instances, and getAttributeContract returns it
     * directly.
     */
    private static Set<String> _contract = new HashSet<String>();

    static {
        _contract.add(SUBJECT);
        _contract.add(USER_EMAIL);
        _contract.add(USER_FULL_NAME);
        _contract.add(USER_ID);
        _contract.add(CURRENCY_SYMBOL);
        _contract.add(ORG_ID);
        _contract.add(ORG_NAME);
        _contract.add(PROFILE_ID);
        _contract.add(PROFILE_NAME);
        _contract.add(ROLE_ID);
        _contract.add(ROLE_NAME);
        _contract.add(USER_LANGUAGE);
        _contract.add(USER_LOCALE);
        _contract.add(USER_TIME_ZONE);
        _contract.add(USER_TYPE);
        _contract.add(USER_UI_SKIN);
    }
    
    /**
     * Location of the WSDL XML file that describe the SFDC webservice.
     */
    private static final String WSDL_LOCATION =
            "com/teltatec/provisioner/saas/salesforce/partner.wsdl";

    /**
     * 
     * @return JAXBContext an object that manages the JAXB binding operations.
     * @throws Exception
     */
    private JAXBContext getContext() throws Exception {
        if (_logger.isDebugEnabled()) {
            _logger.debug(" + getContext()");
        }
        // There is no locking here. The method is reached from setSessionId, which
        // getUserAttributes calls while holding the instance lock.
        if (_context != null){
            return _context;
        }
        try {
            _context = JAXBContext
                    .newInstance("com.sforce.soap.partner");
        } 
        catch (JAXBException e) {
             throw new Exception("Error creating JAXB Context", e);
        }
        
        if (_logger.isDebugEnabled()) {
            _logger.debug(" - getContext()");
        }
        return _context;

    }
     
    /**
     * Stores the SFDC service URL to which web service requests are made.
     * @param serviceUrl
     * @throws Exception
     */
    private void setServiceUrl(String serviceUrl) throws Exception {
        ((WSBindingProvider)getBinding()).getRequestContext().put(
                BindingProvider.ENDPOINT_ADDRESS_PROPERTY, 
                serviceUrl);
    }
  
    /**
     * Sets the authenticated user session, so that the web service calls using 
     * the soap clients are authorized for requests.
     * @param sessionId supplied by SFDC, and is used as the session id
     * @throws Exception 
     */
    private void setSessionId(String sessionId) throws Exception {
        SessionHeader sh = new SessionHeader();
        sh.setSessionId(sessionId);
        ((WSBindingProvider)getBinding()).setOutboundHeaders(  
                new Header[]{Headers.create((JAXBRIContext) getContext(), sh)});
        
    }

    /**
     * 
     * @return Soap the binding stub used for web service calls to SFDC
     * @throws Exception
     */
    private Soap getBinding() throws Exception {
        if (_logger.isDebugEnabled()) {
            _logger.debug(" + getBinding()");
        }
        if (_binding != null){
            return _binding;
        }
        
        // The WSDL is loaded from the classpath. If it is missing, the call fails before any
        // network request. Its endpoint address is replaced by setServiceUrl on every call.
        URL wsdlLocation = getClass().getClassLoader().getResource(WSDL_LOCATION);
        if(wsdlLocation == null) {
            throw new Exception("Could not find partner.wsdl at: " + WSDL_LOCATION);
        }
        _binding = new SforceService(wsdlLocation, new QName("urn:partner.soap.sforce.com", "SforceService")).getSoap();
        if (_logger.isDebugEnabled()) {
            _logger.debug(" - getBinding()");
        }
        
        return _binding;
    }
    
    /**  
     * Retrieve user attribute information from SFDC.
     * @param sessionId - SID from the user constructed in sfdc.
     * @param serviceUrl - URL identifying the salesforce instance
     * @param retrieveRoleAndProfileNames - flag, if true retrieves Role and Profile names from SFDC
     * @return returns a Map of user information acquired.
     * @throws Exception
     */
    public synchronized Map<String, String> getUserAttributes(String sessionId, 
                    String serviceUrl, boolean retrieveRoleAndProfileNames) 
                    throws Exception{
        // The endpoint and session header must both be set before getUserInfo. Each one overwrites
        // the value left by the previous user.
        setServiceUrl(serviceUrl);
        setSessionId(sessionId);
  
        Calendar begin, end;

        begin = Calendar.getInstance();
        _logger.debug("Begin SFDC web service operation: " + begin.getTime());

        _userInfoResult = getBinding().getUserInfo();

        end = Calendar.getInstance();
        _logger.debug("End SFDC web service operation: " + end.getTime());
        _logger.debug("Elapsed time in seconds for 'getUserInfo' SFDC web service operation: " +
                (end.getTimeInMillis() - begin.getTimeInMillis()) / 1000);

        // This exception is wrapped by lookupAuthN as "Unable to retrieve user attributes."
        if (_userInfoResult == null) {
            throw new Exception("SOAP response from Salesforce.com did not contain user " +
                            "attributes. The user may not be authenticated");
        }
        
        if (_logger.isDebugEnabled()) {
            _logger.debug(" + getUserAttributes()");
        }

        Map<String, String> userInfo = new HashMap<String,String>() ;
        userInfo.put(SUBJECT, _userInfoResult.getUserName());
        userInfo.put(USER_EMAIL, _userInfoResult.getUserEmail());
        userInfo.put(USER_FULL_NAME, _userInfoResult.getUserFullName());
        userInfo.put(USER_ID, _userInfoResult.getUserId());
        userInfo.put(CURRENCY_SYMBOL, _userInfoResult.getCurrencySymbol());
        userInfo.put(ORG_ID, _userInfoResult.getOrganizationId());
        userInfo.put(ORG_NAME, _userInfoResult.getOrganizationName());
        // Profile and role ids are always returned. Their names are added only when the flag below
        // is set.
        userInfo.put(PROFILE_ID, _userInfoResult.getProfileId());
        userInfo.put(ROLE_ID, _userInfoResult.getRoleId());  
        userInfo.put(USER_LANGUAGE, _userInfoResult.getUserLanguage());
        userInfo.put(USER_LOCALE, _userInfoResult.getUserLocale());
        userInfo.put(USER_TIME_ZONE, _userInfoResult.getUserTimeZone());
        userInfo.put(USER_TYPE, _userInfoResult.getUserType());
        userInfo.put(USER_UI_SKIN, _userInfoResult.getUserUiSkin());

        _logger.debug("UserType = " + _userInfoResult.getUserType());

        // Each name lookup costs an extra retrieve round trip per login, which is why it is
        // optional.
        if(retrieveRoleAndProfileNames){
            // fetch Profile and UserRole names
            if (_logger.isDebugEnabled()) {
                _logger.debug("Retrieving Profile and UserRole names");
            }
            String userType = _userInfoResult.getUserType();

            //lookup profile name
            // fetch the profile name using the profileId
            if ("PowerPartner".equals(userType) || 
                    "CSPLitePortal".equals(userType)
                    || "CustomerSuccess".equals(userType)
                    || "PowerCustomerSuccess".equals(userType)) {
                _logger.warn("Unable to lookup user profile name. Partner & Customer Portal users cannot access the Profile object. " +
                                _userInfoResult.getUserName() + " user type = " + userType);
            } else {
                // getObjectNameById returns null on any failure, so the key can be present with a
                // null value.
                userInfo.put(PROFILE_NAME, getObjectNameById("Profile", 
                        _userInfoResult.getProfileId()));
            }

            //lookup role name
            if ("CSPLitePortal".equals(userType)
                    || "CustomerSuccess".equals(userType) 
                    || "PowerCustomerSuccess".equals(userType) ) {
                _logger.warn("Unable to lookup user role name. Customer Portal users cannot access the UserRole object. " +
                                _userInfoResult.getUserName() + " user type = " + userType);
            } else {
                userInfo.put(ROLE_NAME, getObjectNameById("UserRole", 
                        _userInfoResult.getRoleId()));
            }
        }
       
        if (_logger.isDebugEnabled()) {
            _logger.debug(" - getUserAttributes()");
        }

        return userInfo;
    }
    
    /**
     * Query SFDC to acquire the name for an object by id.  Currently this is
     * implemented to support the UserRole, Profile objects.
     *
     * @param objectType - must be either UserRole or Profile
     * @param objectId - the id of the object to look up.
     * @return the name of the object
     */
    private String getObjectNameById(String objectType, String objectId) {
        String objectName = null;
        List<String> objectIdList = new Vector<String>();
        objectIdList.add(objectId);

        Calendar begin = Calendar.getInstance();
        _logger.debug("Begin SFDC web service operation: " + begin.getTime());

        try {
            // Only the Name field is requested for the single id passed in.
            List<SObject> sObject = getBinding()
                            .retrieve("Name", objectType, objectIdList);

            Calendar end = Calendar.getInstance();
            _logger.debug("End SFDC web service operation: "  + end.getTime());
            _logger.info("Elapsed time in seconds for 'retrieve' SFDC web service operation: " +
                                (end.getTimeInMillis() - begin.getTimeInMillis()) / 1000);
            
            if (sObject != null && sObject.size() > 0 && sObject.get(0) != null
                    && sObject.get(0).getAny() != null && sObject.get(0).getAny().size() > 0) {
                // Only the first record's first field element is read, which holds the requested
                // Name.
                objectName = ((Element)sObject.get(0).getAny().get(0)).getTextContent(); 
            } else {
	            _logger.warn("Unable to retrieve object name for object type " + 
	                            "\"" + objectType + "\" by objectId: \"" + objectId + "\"");
            }
        } catch (Exception e) {
            _logger.error("Unable to lookup name for object " + objectType + 
                            " with id " + objectId, e);
        }        
        return objectName;
    }

    /**
     * 
     * @return a set of attributes as an "Attribute Contract" for the Salesforce
     * IdP Adapter
     */
    public static Set<String> getAttributeContract(){
        // This returns the shared static set itself, so a caller that changes it changes the
        // contract for every instance.
        return _contract;
    }

}

package com.teltatec.adapters.salesforceidp;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * The Salesforce.com Authentication Adapter validates a Salesforce.com session
 * passed to the startSSO endpoint and fetches the user's attributes from
 * Salesforce.com.
 * <p/>
 * The session id is first stored in the user's session and the request is
 * redirected to the resume path, where the attributes are retrieved.
 */
public class IdPSalesforceAdapter implements IdpAuthenticationAdapter {

    /**
     * Logger for this class.
     */
    private static final Logger _logger = Logger.getLogger(IdPSalesforceAdapter.class);

    /**
     * Session id request parameter passed to PingFederate from SFDC
     */
    private static final String SESSION_ID_PARAM = "sid";
    
    /**
     * Service URL request parameter passed to PingFederate from SFDC that 
     * identifies the salesforce instance for which the user authenticated.
     */
    private static final String SERVICE_URL_PARAM = "apiendpoint";    
  
    private static final String VERSION = "1.0";    
    
    private static final String DESC =
            "This Adapter validates a Salesforce.com session passed " +
            "as a query parameter and fetches user attributes from " +
            "Salesforce.com.\n\n" +
            "Example URL constructed in Salesforce.com: " +
            "https://<pf_host>/idp/startSSO.ping?" +
            "sid={!API.Session_ID}&apiendpoint={!API.Partner_Server_URL_" +
            "200}&PartnerSpId=<connectionID>";
            
    private static final String NAME =
            "Salesforce.com Adapter " + VERSION;
            
    protected static final String TEXT_AUTHZORGS_NAME =
            "Allowed Organization(s)";
            
    private static final String TEXT_AUTHZORGS_DESC =
        "Specify applicable 'Org IDs' as shown under Company Information " +
        "in your Salesforce Administration Setup.";    
    
    private static final String TEXT_RETRIEVENAMES_NAME = "Retrieve Role and Profile Names";
    
    private static final String TEXT_RETRIEVENAMES_DESC = 
        "Includes the user's Role and Profile with returned attributes. \n" +
        "NOTE: Selecting this option increases processing time. Ensure the information is required to enable the SSO event.";
    
    protected static final String TEXT_ORGROW_NAME = "Org ID";
    
    private static final String TEXT_ORGROW_DESC = "15 or 18 characters";

    /**
     * Flag to determine whether Role/Profile name is returned in addition to ID.
     */
    private boolean retrieveRoleAndProfileNames = false;

    private OrgValidator   orgValidator;
    
    /**
     * Service entry point to SFDC web services
     */
    private SalesForceService salesForceService = new SalesForceService();


    /**
     * Returns meta data information regarding the adapter
     *
     * @return An <code>AuthnAdapterDescriptor</code> containing meta-data
     * specific to this adapter
     */
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        AdapterConfigurationGuiDescriptor guiDescriptor =
            new AdapterConfigurationGuiDescriptor(DESC);        

        TableDescriptor allowedOrgs = new TableDescriptor(
        		TEXT_AUTHZORGS_NAME,
        		TEXT_AUTHZORGS_DESC);
        
        TextFieldDescriptor org1 = 
            new TextFieldDescriptor(TEXT_ORGROW_NAME, TEXT_ORGROW_DESC);
        
        org1.addValidator(new RequiredFieldValidator());
        org1.addValidator(new FieldValidator() {
            public void validate(Field f) throws ValidationException {
            	String fieldValue = f.getValue();
            	// Length is counted after trimming, so a 15-character id with surrounding spaces
            	// passes. Only 15 and 18 are accepted.
            	if (fieldValue.trim().length() != 15 && fieldValue.trim().length() != 18)
            		throw new ValidationException("Org IDs must be 15 or 18 characters long.");
            }
        });
        allowedOrgs.addRowField(org1);

        CheckBoxFieldDescriptor retrieveNamesDescriptor = new CheckBoxFieldDescriptor(
            TEXT_RETRIEVENAMES_NAME, TEXT_RETRIEVENAMES_DESC);
        
        // The contract names must match the keys that SalesForceService.getUserAttributes puts
        // into its map.
        Set<String> contract = SalesForceService.getAttributeContract();

        guiDescriptor.addTable(allowedOrgs);      
        guiDescriptor.addField(retrieveNamesDescriptor);
        
        // validates the duplicate OrgID name entry done in Table
        guiDescriptor.addValidator(new IdpSalesforceAdapterConfigurationValidator()); 

        IdpAuthnAdapterDescriptor adapterDescriptor =
                new IdpAuthnAdapterDescriptor(this, NAME, contract, false, 
                        guiDescriptor, false);        
        
        return adapterDescriptor;
    }

    /**
     * Configure this adapter instance with the set of key-value pairs configured
     * in the administrative console.
     *
     * @param conf A <code>Configuration</code> object
     */
    public void configure(Configuration conf) {
        Table allowedOrgsTable = conf.getTable(TEXT_AUTHZORGS_NAME);    
        // A new validator is built on every configure, so orgs removed from the table stop being
        // allowed. Each entry is cut to 15 characters as it is added.
        orgValidator = new OrgValidator();
        for (Row row : allowedOrgsTable.getRows()) {
            String allowedOrg = row.getFieldValue(TEXT_ORGROW_NAME);
            orgValidator.addAllowedOrg(allowedOrg);
        }

        retrieveRoleAndProfileNames = conf.getBooleanFieldValue(TEXT_RETRIEVENAMES_NAME);
    }

    /**
     * Logout is not supported by this adapter.
     *
     * @param authnIdentifiers
     * @param req A <code>HttpServletRequest</code> object
     * @param resp A <code>HttpServletResponse</code> object
     * @param resumePath The return path to PingFederate in which to resume the SSO
     * @return always <code>false</code>
     */
    public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req,
                    HttpServletResponse resp, String resumePath)
                    throws
                    AuthnAdapterException,
                    IOException {
        // Logout is never handled here; the method returns without touching the request or
        // response.
        return false;
    }  
    
    /**
     * Lookup the session information for the user.  If this is an initial pass
     * through the adapter, the SessionID and ServiceURL info will be extracted
     * from the sid and apiendpoint parameters as passed from SFDC.  The
     * information is stored in the current session and the request will be
     * redirected back to the provided resumePath.
     * 
     * If the method is invoked via the resumePath, the ServiceURL and 
     * SessionID will be retrieved from the session and the user data will
     * be pulled for the corresponding URL.  This way the session id is not
     * exposed to Salesforce.com via the referrer header.
     *
     * @param req A <code>HttpServletRequest</code> object
     * @param resp A <code>HttpServletResponse</code> object
     * @param partnerSpEntityId The entity id of the SP
     * @param authnPolicy The authentication policy of the request
     * @param resumePath The return path to PingFederate in which to resume the SSO
     * @return a <code>Map</code> containing user attributes
     */
    public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp,
    				String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath)
                    throws AuthnAdapterException, IOException
    {
        if (_logger.isDebugEnabled()) {
            _logger.debug(" + lookupAuthn()");
        }
       // check that request is coming into the resume path
        Map<String, String> userInfo = null;
        // The resume path is recognised only by the URI suffix. Any other request, including the
        // first hit on startSSO, takes the else branch, which stores state and redirects instead
        // of returning attributes.
        if (resumePath != null && req.getRequestURI().endsWith(resumePath)) {
        	_logger.debug("Request is coming into the resume path");
            SessionStateSupport userSession = new SessionStateSupport();
            // removeAttribute consumes the stored values, so a second request to the resume path
            // finds nothing and fails below. Each startSSO visit allows exactly one attribute
            // lookup.
            String sessionId = (String)userSession.removeAttribute(SESSION_ID_PARAM, req, resp);
            String serviceUrl = (String)userSession.removeAttribute(SERVICE_URL_PARAM, req, resp);

            // Both values are required because the startSSO branch always stores them as a pair.
            if (sessionId == null || serviceUrl == null)
            {
            	_logger.error("SessionID or ServiceURL information not found " +
                        "in user's session. Users must first go to the " +
                        "startSSO.ping endpoint, and not directly to the " +
                        "resume path.");
                throw new AuthnAdapterException("Could not retrieve state information " +
                        "from user's session.");
            }
            
	        // retrieve the userinfo.
	        try {
	            // Any failure from the web service, including an empty SOAP response, is rethrown
	            // as AuthnAdapterException with the cause kept.
	            userInfo = salesForceService.getUserAttributes(sessionId, 
	                    serviceUrl, retrieveRoleAndProfileNames);
	        } catch (Exception e) {
	            throw new AuthnAdapterException("Unable to retrieve user attributes.", e);
	        }
	
	        // The org check can only run after the fetch, because the org id comes from the
	        // Salesforce response and not from the request. A null orgId makes isValidOrg throw
	        // instead of returning false.
	        if (!orgValidator.isValidOrg(userInfo.get("orgId"))) {
	            _logger.error("Organization ID is invalid.  User's Org ID: " + userInfo.get("orgId"));
	            _logger.error("Valid Orgs: " + orgValidator.getAllowedOrgs()); 
	            throw new AuthnAdapterException(
	                        "Invalid Salesforce Organization: " + userInfo.get("orgId")); 
	        }            
        } else {
            _logger.debug(String.format("Request is coming into the startSSO " +
                    "endpoint. Expecting \"%s\" and \"%s\" request parameters",
                    SESSION_ID_PARAM, SERVICE_URL_PARAM));
            SessionStateSupport userSession = new SessionStateSupport();
            String sessionId = req.getParameter(SESSION_ID_PARAM);
            String serviceUrl = req.getParameter(SERVICE_URL_PARAM);

         // Verify at least the required parameters for this request are satisfied
            if(sessionId == null){ 
                throw new AuthnAdapterException("Missing " + SESSION_ID_PARAM + 
                    " request parameter.  This may be related to attempting " +
                    "an SP SSO, which is not supported.");
 	        } else if(serviceUrl == null){
	            throw new AuthnAdapterException("Missing " + SERVICE_URL_PARAM + 
	                    " request parameter");          
	        }

            // validate that the service URL is valid by confirming SSL for salesforce.com server
            _logger.debug("apiendpoint = " + serviceUrl);
	        // A malformed apiendpoint makes the URL constructor throw MalformedURLException. That
	        // is an IOException, so it leaves lookupAuthN as declared and is not wrapped in
	        // AuthnAdapterException.
	        URL url = new URL(serviceUrl);
	        // The host must end with ".salesforce.com", dot included, so "xsalesforce.com" is
	        // rejected, and the scheme must be https. The session id is later sent to this URL as
	        // the SOAP endpoint, so only such hosts ever receive it.
	        if (!url.getHost().endsWith(".salesforce.com") || !url.getProtocol().equals("https")) {
	            throw new AuthnAdapterException("Invalid " + SERVICE_URL_PARAM + 
	                    " request parameter (" + serviceUrl + ").  Only " +
	                            "salesforce.com SSL URLs are allowed.");        	
	        }
	        
	        // Forced reauthentication is rejected before anything is written to the user's
	        // session.
	        if (authnPolicy.reauthenticate()){
	        	throw new AuthnAdapterException("ForceAuthn is not supported " +
                        "in Salesforce.com Adapter " + VERSION);
	        }

            // Both attributes must be stored before the redirect, since the resume branch fails if
            // either one is absent.
            userSession.setAttribute(SESSION_ID_PARAM, sessionId, req, resp);
            userSession.setAttribute(SERVICE_URL_PARAM, serviceUrl, req, resp);          
            
            _logger.debug(String.format("Redirecting to resumePath, so that " +
                    "the %s parameter is not exposed to the SP" +
                    "via the referrer header.", SESSION_ID_PARAM));
            // userInfo is still null here, so this pass returns no attributes; the framework
            // continues once the browser comes back on resumePath.
            resp.sendRedirect(resumePath);
        }        

        if (_logger.isDebugEnabled()) {
            _logger.debug(" - lookupAuthn()");
        }
        // This is null after the startSSO redirect and the attribute map after a successful
        // resume.
        return userInfo;
    }
  
}

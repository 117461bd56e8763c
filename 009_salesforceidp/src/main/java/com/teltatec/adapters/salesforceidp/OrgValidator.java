package com.teltatec.adapters.salesforceidp;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.sourceid.saml20.adapter.AuthnAdapterException;

/**
 * Validates org names.
 *
 */
public class OrgValidator {

    private Logger _logger = Logger.getLogger(OrgValidator.class);
  
    /**
     * Holds the list of allowed organizations
     */
    private Vector<String> allowedOrgsList;
    
    /**
     * Constructor for the Org Validator.  
     */
    public OrgValidator() {
        this.allowedOrgsList = new Vector<String>();
    }
    
    /**
     * Ids are stored in normalized form so that isValidOrg compares the 15-character forms on both
     * sides.
     */
    public void addAllowedOrg(String orgId) {
    	orgId = normalizeOrgId(orgId);
        allowedOrgsList.add(orgId);
    }
    
    /**
     * Determines whether an orgid is member of the allowed organizations.
     * Both the given and the configured org ids are compared in their
     * 15 character format.
     */
    public boolean isValidOrg(String orgId) throws AuthnAdapterException {
        if (_logger.isDebugEnabled()) {
            _logger.debug(" + isValidOrg");
        }

        String msg = null;

        // A missing org id or an empty allow list throws rather than returning false. Either way
        // the SSO attempt fails in lookupAuthN.
        if (orgId == null){
            msg = "No org name specified";
            throw new AuthnAdapterException(msg);
        }
        if (allowedOrgsList.isEmpty()){
            msg = "No configured SFDC orgs to allow for SSO.";
            throw new AuthnAdapterException(msg);   
        }
        
        boolean result = false;
        orgId = normalizeOrgId(orgId);
        // The match is exact and case-sensitive once both sides are normalized.
        if (allowedOrgsList.contains(orgId)){
            result = true;
        }
        

        if (_logger.isDebugEnabled()) {
            _logger.debug(" - isValidOrg");
        }
        
        return result;
    }
  
    /**
     * @return list of allowed orgs as a comma delimited list
     */
    public String getAllowedOrgs() {    
        return allowedOrgsList.toString();
    }
    
    /**
     * Provides a comma delimited list of allowed orgs in the form
     * [<Org1>, <Org2>, ...]
     */
    public String toString() {
        return getAllowedOrgs();
    }
    
    /**
     * Normalizes the Organization ID.  If a 18 character Org ID is presented, 
     * it converts down to the 15 character format.  
     */
    private String normalizeOrgId(String orgId) {
   
        // the admin console checks the trimmed length, so the stored id is compared trimmed too
        orgId = orgId.trim();
        // strip orgid down to 15 characters (if it is not already)
        if (orgId.length() == 18) {
            _logger.debug("Truncating org ID to 15 characters");
            orgId = orgId.substring(0, 15);
        }
        return orgId;
    }

}

/*
 * Checks the allowed organizations table from the admin console: rejects it when it has no rows,
 * and otherwise collects every Org ID that appears in more than one row so all duplicates are
 * reported in one error.
 */
package com.teltatec.adapters.salesforceidp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Validator for the Salesforce.com Idp Adapter configuration.  Ensures that
 * the allowed organizations table is not empty and has no duplicate entries.
 */
public class IdpSalesforceAdapterConfigurationValidator implements
		ConfigurationValidator {
	
    public void validate(Configuration configuration) throws ValidationException {
    	HashSet<String> duplicateOrgs = new HashSet<String>();
    	Table table = configuration.getTable(IdPSalesforceAdapter.TEXT_AUTHZORGS_NAME);
		List<Row> rows = table.getRows();
    	if(rows == null || rows.isEmpty()) {
    		throw new ValidationException(IdPSalesforceAdapter.TEXT_AUTHZORGS_NAME + " cannot be empty.");
    	} else {
			// Each row is compared only with later rows, stopping at the first match; the set
			// keeps a value once, so rows A, B, A, A yield just A. Values are compared exactly as
			// entered, untrimmed and case-sensitive.
			for(int i = 0; i < rows.size(); i++) {
				String org1 = rows.get(i).getFieldValue(IdPSalesforceAdapter.TEXT_ORGROW_NAME );
				for(int k = i + 1; k < rows.size(); k++) {
					String org2 = rows.get(k).getFieldValue(IdPSalesforceAdapter.TEXT_ORGROW_NAME );
					if(org1.equals(org2)) {
						duplicateOrgs.add(org1);
						break;
					}
				}
			}
			
			if(!duplicateOrgs.isEmpty()){
				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("Duplicate entries detected for the following Organization(s): ");
				// Entries follow the set's iteration order, not row order, and are separated by ",
				// " with no trailing separator.
				Iterator<String> duplicateOrgIterator = duplicateOrgs.iterator();
				while(duplicateOrgIterator.hasNext()){
					errorMessage.append(duplicateOrgIterator.next());
					if(duplicateOrgIterator.hasNext()) {
						errorMessage.append(", ");
					}
				}
				throw new ValidationException(errorMessage.toString());
			}
		}
	}
}

/*
 * Checks a whole adapter configuration. When the enabled authentication type is NTLM or Both, the
 * NTLM Details table must have at least one row, and with two or more rows no two rows may share a
 * node index. Kerberos-only configurations pass without touching the table.
 */
package com.teltatec.adapters.iwa.idp;

import java.util.HashSet;
import java.util.Set;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class IWAConfigurationValidator implements ConfigurationValidator {

    public void validate(Configuration conf) throws ValidationException
    {    	
    	String authType = conf.getFieldValue(Constants.FIELD_NAME_AUTH_TYPE);
    	if(Constants.NTLM.equals(authType) || Constants.BOTH.equals(authType))
    	{
    		Table ntlmTable = conf.getTable(Constants.NTLM_TABLE_NAME);
    		if(ntlmTable.getRows().isEmpty())
    		{
                throw new ValidationException(
                        "NTLM Details must be provided when Authentication Type 'NTLM' or 'Both' is selected.");
    		}
    		else if (ntlmTable.getRows().size() >1)
    		{
    			Set<Integer> nodeIndexes = new HashSet<Integer>();
    			for(Row row :ntlmTable.getRows())
    			{
    				int nodeIndex = row.getIntFieldValue(Constants.FIELD_NAME_CLUSTER_NODE_INDEX);
    				// Set.add returns false for a value already seen, so rows with indexes 2, 5, 2
    				// fail on the third row.
    				if(!nodeIndexes.add(nodeIndex))
    				{
    					throw new ValidationException("Duplicate Node Index value: " + nodeIndex);
    				}
    			}
    		}
        }
    }
}

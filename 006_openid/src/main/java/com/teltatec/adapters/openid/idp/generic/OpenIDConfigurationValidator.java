/*
 * Checks the adapter configuration against rules that span several fields. It throws a
 * ValidationException at the first rule that fails, so a later failure is not reported in the same
 * pass. The rules run in this order: a domain needs the Generic provider, and logout needs a
 * domain or a logout URL. The provider table needs Generic with no domain, the realm needs an http
 * or https prefix, and the ICAM no-PII policy excludes the attribute extensions. It reads the main
 * fields, the advanced fields and the provider table, and asks OpenIDTargetTypes for a logout URL
 * preset for the chosen provider.
 */
package com.teltatec.adapters.openid.idp.generic;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

import com.teltatec.adapters.openid.utils.Constants;

/**
 * Custom validation of the adapter configuration.
 */
public class OpenIDConfigurationValidator implements ConfigurationValidator {

	/**
	 * {@inheritDoc}
	 */
	public void validate(Configuration config) throws ValidationException {
		// Loads openid-providers.properties from the classpath on every validation. If the file is
		// missing, the constructor throws a RuntimeException rather than a ValidationException.
		OpenIDTargetTypes openIDTargetTypes = new OpenIDTargetTypes();

		String targetType = config.getFieldValue(Constants.TARGET_TYPE_FIELD_NAME);
		String domain = config.getFieldValue(Constants.DOMAIN_FIELD_NAME);
		String logoutUrl = config.getFieldValue(Constants.LOGOUT_URL_FIELD_NAME);

		if (!StringUtils.isBlank(domain)) {
			// The comparison ignores case, so 'generic' also counts as the Generic provider here
			// and in the later checks.
			if (!targetType.equalsIgnoreCase("Generic")) {
				throw new ValidationException("Domain Name can only be specified if OpenID Provider is 'Generic'");
			}
		}

		boolean performLogout  = config.getAdvancedFields().getBooleanFieldValue(Constants.PERFORM_LOGOUT_FIELD_NAME);


		if (performLogout){
			// A Generic provider that has a domain passes on to the else branch. For example, a
			// named provider whose logout URL is preset in the properties file needs no Logout URL
			// field.
			if (targetType.equalsIgnoreCase("Generic") && StringUtils.isBlank(domain)){
				throw new ValidationException("Domain Name must be specified to perform logout for OpenID Provider '"
						+ targetType + "'");
			} else if (StringUtils.isBlank(logoutUrl) && StringUtils.isBlank(openIDTargetTypes.lookupLogoutUrlByName(targetType))){
                throw new ValidationException("Logout URL must be specified to perform logout for OpenID Provider '"
                        +  targetType + "'");
            }

		}

		// This is the inverse test: the table may have rows only when the provider is Generic and
		// the domain is blank.
		if (targetType.equalsIgnoreCase("Generic") && StringUtils.isBlank(domain)) {
			// OK, list can be specified
		}
		else {
			Table providerListTable = config.getTable(Constants.OPENID_PROVIDER_LIST_TABLE_NAME);

			if (!providerListTable.getRows().isEmpty()) {
				throw new ValidationException(
						"OpenID Providers can only be specified when OpenID Provider is set to 'Generic' and Domain Name is empty.");
			}
		}
		
        String realm = config.getAdvancedFields().getFieldValue(Constants.REALM_FIELD_NAME);
        if (!StringUtils.isBlank(realm)) {
        	if (! (realm.startsWith("http://") || realm.startsWith("https://") )) {
        		throw new ValidationException("Realm must start with 'http://' or 'https://' ");
        	}
        }



        boolean papeEnabled  = config.getAdvancedFields().getBooleanFieldValue(Constants.PAPE_EXTENSION_FIELD_NAME);
        if (papeEnabled) {
            String authPol = config.getFieldValue(Constants.PAPE_AUTH_POLICY_FIELD_NAME);
        	// This is a substring match, so the policy field may list other URIs alongside the
        	// no-PII one.
        	if (authPol.contains(Constants.ICAM_NOPII_URI)) {
	            boolean sreg10Enabled  = config.getAdvancedFields().getBooleanFieldValue(Constants.SREG10_EXTENSION_FIELD_NAME);
	            boolean sreg11Enabled  = config.getAdvancedFields().getBooleanFieldValue(Constants.SREG11_EXTENSION_FIELD_NAME);
	            boolean axEnabled  = config.getAdvancedFields().getBooleanFieldValue(Constants.AX10_EXTENSION_FIELD_NAME);
	            if (sreg10Enabled || sreg11Enabled || axEnabled) {
	                throw new ValidationException("'" + Constants.SREG10_EXTENSION_FIELD_NAME +
	                        "','" + Constants.SREG11_EXTENSION_FIELD_NAME +
	                        "' and '" + Constants.AX10_EXTENSION_FIELD_NAME + "' cannot be checked if '" +
	                        Constants.PAPE_EXTENSION_FIELD_NAME + "' is enabled" +
	                        " and '" + Constants.PAPE_AUTH_POLICY_FIELD_NAME + 
	                        "' contains '" + Constants.ICAM_NOPII_URI + "'.");
	            }
        	}
        }
	}
}

/*
 * Extends the base adapter configuration with two optional settings, a login URL and an
 * authentication context. getAdapterConfigurationGuiDescriptor adds a text field for each to the
 * base GUI descriptor. configure then reads the submitted values back by the same field names into
 * public fields, which the adapter reads when redirecting and when building attributes.
 */
package com.teltatec.clientservices.product.coreblox.idp;

import com.teltatec.clientservices.product.coreblox.base.CorebloxAdapterConfiguration;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;

public class CorebloxIDPAdapterConfiguration extends CorebloxAdapterConfiguration {

	public static final String COREBLOX_LOGIN_URL_NAME 		= "Login URL";
	public static final String COREBLOX_LOGIN_URL_DESC 		= "An optional URL for the authentication service. " +
															  "If the cookie is not found in the request, " +
															  "PingFederate redirects the request to the URL page along " +
															  "with the relative resumePath. ";
	public static final String COREBLOX_AUTHN_CTX_NAME		= "Authentication Context";
	public static final String COREBLOX_AUTHN_CTX_DESC		= "This may be any value agreed upon with your SP partner " +
															  "that indicates how the user was authenticated. " +
															  "The value is included in the SAML assertion. " +
															  "Standard URIs are defined in the SAML " +
															  "specifications (see the OASIS document saml-authn-context-2.0-os.pdf).";
    
    /**
     * Null until configure runs; the adapter throws when asked to redirect while this is empty.
     */
    public String loginUrl = null;
    /**
     * Added to the user attributes only when non-empty.
     */
    public String authenticationContext = null;
    
    public String getAuthenticationContext() {
      return authenticationContext;
    }


    public void setAuthenticationContext(String authenticationContext) {
      this.authenticationContext = authenticationContext;
    }
    
    public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	

    
	@Override
	protected AdapterConfigurationGuiDescriptor getAdapterConfigurationGuiDescriptor(String description) {
		
		AdapterConfigurationGuiDescriptor adapterConfGuiDesc = super.getAdapterConfigurationGuiDescriptor(description);
		
    	TextFieldDescriptor textfield = new TextFieldDescriptor(COREBLOX_LOGIN_URL_NAME, COREBLOX_LOGIN_URL_DESC, false);
    	// The login URL field accepts only values that pass HTTP URL validation.
    	textfield.addValidator(new HttpURLValidator(), true);
		textfield.setSize(80);
		adapterConfGuiDesc.addField(textfield);
		
		TextFieldDescriptor authnContextField = new TextFieldDescriptor(COREBLOX_AUTHN_CTX_NAME, COREBLOX_AUTHN_CTX_DESC, false);
		adapterConfGuiDesc.addField(authnContextField);
		
		return adapterConfGuiDesc;
	}
	
	@Override
	public void configure(Configuration config) {
		super.configure(config);
			// The lookup uses the same names the GUI fields were registered under, so renaming a
			// constant changes both sides together.
			loginUrl = config.getFieldValue(COREBLOX_LOGIN_URL_NAME);
			authenticationContext = config.getFieldValue(COREBLOX_AUTHN_CTX_NAME);
		
	}

}

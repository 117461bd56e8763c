// Stand-in for the host SDK's password credential validator plug-in interface.
package com.teltatec.sdk.password;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.util.log.AttributeMap;

import com.teltatec.sdk.PluginDescriptor;

public interface PasswordCredentialValidator {

    PluginDescriptor getPluginDescriptor();

    void configure(Configuration configuration);

    /** The user's attributes (including username), or PasswordValidationException when the credential is wrong. */
    AttributeMap processPasswordCredential(String username, String password) throws PasswordValidationException;
}

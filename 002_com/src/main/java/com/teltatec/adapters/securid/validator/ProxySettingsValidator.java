/*
 * Checks an adapter configuration and, only when the proxy mode field equals the custom proxy
 * value, requires both a custom proxy host and a custom proxy port, throwing a ValidationException
 * that names whichever of them is missing.
 */
package com.teltatec.adapters.securid.validator;

import com.teltatec.adapters.securid.config.ConfigurationField;
import com.teltatec.adapters.securid.config.ProxySettings;
import com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ProxySettingsValidator implements ConfigurationValidator {

    @Override
    public void validate(Configuration configuration) throws ValidationException {

        String proxySettings = configuration.getFieldValue(ConfigurationField.PROXY_SETTINGS.getLabel());

        // Calling equals on the constant means a null or absent proxy mode skips all checks
        // instead of failing.
        if (ProxySettings.CUSTOM.getValue().equals(proxySettings)) {

            String proxyHost = configuration.getFieldValue(ConfigurationField.CUSTOM_PROXY_HOST.getLabel());
            // A port of 0 counts as not set; any other number passes here, with no range check.
            int proxyPort = configuration.getIntFieldValue(ConfigurationField.CUSTOM_PROXY_PORT.getLabel());

            // Both missing gives one combined message; otherwise only the missing field is
            // reported, so a blank or whitespace-only host with port 8080 yields the host-only
            // message.
            if (StringUtils.isBlank(proxyHost) && proxyPort == 0) {
                throw new ValidationException(
                                              "'"
                                                      + ConfigurationField.CUSTOM_PROXY_HOST.getLabel()
                                                      + "' and '"
                                                      + ConfigurationField.CUSTOM_PROXY_PORT.getLabel()
                                                      + "' are required if the proxy mode is '"
                                                      + ProxySettings.CUSTOM.getValue()
                                                      + "'.");
            } else if (StringUtils.isBlank(proxyHost)) {
                throw new ValidationException("'" + ConfigurationField.CUSTOM_PROXY_HOST.getLabel()
                        + "' is required if the proxy mode is '" + ProxySettings.CUSTOM.getValue() + "'.");

            } else if (proxyPort == 0) {
                throw new ValidationException("'" + ConfigurationField.CUSTOM_PROXY_PORT.getLabel()
                        + "' is required if the proxy mode is '" + ProxySettings.CUSTOM.getValue() + "'.");
            }

        }

    }
}

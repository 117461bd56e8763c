/*
 * Checks proxy settings only when the configured proxy mode is "Custom". Host and port must then
 * both be set, and a port of 0 counts as unset. Any other mode passes without looking at host or
 * port.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.iddataweb.configuration.IdwAdapterConfiguration;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ProxyConfigurationValidator implements ConfigurationValidator {
    @Override
    public void validate(Configuration configuration) throws ValidationException {
        final String proxySettings = IdwAdapterConfiguration.ProxySettingsRadioGroupField.getProxySettings(configuration);
        if ("Custom".equals(proxySettings)) {
            final String proxyHost = IdwAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
            final int proxyPort = IdwAdapterConfiguration.ProxyPortField.getProxyPort(configuration);
            // The combined check comes first, so a user missing both values gets one message
            // naming both. Without it, they would fix the host and only then be told about the
            // port.
            if(StringUtils.isBlank(proxyHost) && proxyPort == 0) {
                throw new ValidationException("'Custom Proxy Host' and 'Custom Proxy Port' are required if the proxy mode is 'Custom'.");
            }
            if(StringUtils.isBlank(proxyHost)){
                throw new ValidationException("'Custom Proxy Host' is required if the proxy mode is 'Custom'.");
            }
            if(proxyPort == 0) {
                throw new ValidationException("'Custom Proxy Port' is required if the proxy mode is 'Custom'.");
            }
        }
    }
}

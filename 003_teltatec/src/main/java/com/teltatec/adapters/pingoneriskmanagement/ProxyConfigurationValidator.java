/*
 * Checks on save that the proxy settings hang together, and only when Proxy Settings is "Custom".
 * In that mode both a non-blank host and a non-zero port are required. The checks run from "both
 * missing" to each one missing alone, so the error names exactly what is absent.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.PingOneRiskManagementAdapterConfiguration.ProxyHostField;
import com.teltatec.adapters.pingoneriskmanagement.PingOneRiskManagementAdapterConfiguration.ProxyPortField;
import com.teltatec.adapters.pingoneriskmanagement.PingOneRiskManagementAdapterConfiguration.ProxySettingsField;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ProxyConfigurationValidator implements ConfigurationValidator {

    @Override
    public void validate(Configuration configuration) throws ValidationException {
        String proxySettings = ProxySettingsField.getProxySettings(configuration);
        if ("Custom".equals(proxySettings)) {
            String proxyHost = ProxyHostField.getProxyHost(configuration);
            // A port read as 0 is treated as not set.
            int proxyPort = ProxyPortField.getProxyPort(configuration);

            // Checked first so that when both are missing, one message names both fields. For
            // example, a blank host with port 8080 skips this check and fails on the host-only
            // check below.
            if (StringUtils.isBlank(proxyHost) && proxyPort == 0) {
                throw new ValidationException("'" + ProxyHostField.LABEL + "' and '" +
                        ProxyPortField.LABEL + "' are required if the proxy mode is '" + proxySettings + "'.");
            }

            if (StringUtils.isBlank(proxyHost)) {
                throw new ValidationException("'" + ProxyHostField.LABEL + "' is required if the proxy mode is '" + proxySettings + "'.");
            }

            if (proxyPort == 0) {
                throw new ValidationException("'" + ProxyPortField.LABEL + "' is required if the proxy mode is '" + proxySettings + "'.");
            }
        }
    }
}

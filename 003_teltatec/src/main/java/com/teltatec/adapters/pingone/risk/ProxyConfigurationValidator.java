/*
 * Checks the proxy part of an adapter configuration: only when the proxy mode is Custom must a
 * host and a port both be set, and a failure is reported as one ValidationException naming
 * whichever of the two is absent.
 */
package com.teltatec.adapters.pingone.risk;

import com.teltatec.adapters.pingone.risk.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ProxyConfigurationValidator implements ConfigurationValidator {
    @Override
    public void validate(Configuration configuration) throws ValidationException {
        String proxySettings = PingOneRiskManagementAdapterConfiguration.ProxySettingsField.getProxySettings(configuration);

        if (Constants.PROXY_SETTINGS_CUSTOM.equals(proxySettings)) {
            String customProxyHost = PingOneRiskManagementAdapterConfiguration.ProxyHostField.getProxyHost(configuration);
            // A port of 0 is read as not set; no range is checked, so any non-zero port passes.
            int customProxyPort = PingOneRiskManagementAdapterConfiguration.ProxyPortField.getProxyPort(configuration);

            // The both-missing case is tested first, since otherwise a configuration lacking both
            // would be told only about the host; for example, blank host and port 0 gives one
            // message naming both labels.
            if (StringUtils.isBlank(customProxyHost) && customProxyPort == 0) {
                throw new ValidationException("'" + Constants.PROXY_HOST_FIELD + "' and '" + Constants.PROXY_PORT_FIELD + "' " +
                        "are required if the proxy mode is '" + Constants.PROXY_SETTINGS_CUSTOM +"'.");
            } else
            if (StringUtils.isBlank(customProxyHost)) {
                throw new ValidationException("'" + Constants.PROXY_HOST_FIELD + "' is required if the proxy mode is '" + Constants.PROXY_SETTINGS_CUSTOM + "'.");
            } else
            if (customProxyPort == 0) {
                throw new ValidationException("'" + Constants.PROXY_PORT_FIELD + "' is required if the proxy mode is '" + Constants.PROXY_SETTINGS_CUSTOM + "'.");
            }
        }
    }
}

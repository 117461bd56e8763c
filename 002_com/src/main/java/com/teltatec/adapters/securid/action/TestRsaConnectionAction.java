/*
 * Builds a RestApiRsaAuthnClient from the form's current field values, with no failover servers,
 * and starts one authentication for a fixed user name. Any answer that parses counts as success.
 * Failures become one-line messages chosen by exception type, and API errors are also logged.
 */
package com.teltatec.adapters.securid.action;

import com.teltatec.adapters.securid.client.RestApiRsaAuthnClient;
import com.teltatec.adapters.securid.client.SecurityKeyType;
import com.teltatec.adapters.securid.config.ConfigurationField;
import com.teltatec.adapters.securid.config.ProxySettings;
import com.teltatec.adapters.securid.exception.ApiKeyException;
import com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.StringUtils;
import com.rsa.securid.authentication.ApiException;

import java.util.Collections;

import org.apache.log4j.Logger;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

/**
 * Starts an authentication attempt against the primary RSA Authentication Manager with the settings as entered, the
 * same call the failover heartbeat makes, and reports whether it was answered.
 */
public class TestRsaConnectionAction implements ActionDescriptor.Action {

    private static final Logger log = Logger.getLogger(TestRsaConnectionAction.class);

    /**
     * Sent as the user name; the contents of the server's answer are never checked.
     */
    private static final String TEST_USERNAME = "testUsername";

    @Override
    public String actionInvoked(Configuration configuration) {
        try {
            // The proxy mode and both timeouts go through valueOrDefault, so a blank field takes
            // the field's default before lookup or parseInt; the other fields are passed as
            // entered.
            ProxySettings proxySettings = ProxySettings.lookup(
                    valueOrDefault(configuration, ConfigurationField.PROXY_SETTINGS));
            boolean custom = ProxySettings.CUSTOM.equals(proxySettings);

            // HMAC is used only when Security Key Type equals SecurityKeyType.HMAC's value. Proxy
            // host and port are passed only in Custom mode, otherwise null and 0. Hostname
            // verification stays on unless the field is exactly "false". The empty failover list
            // keeps the test on the primary URL.
            RestApiRsaAuthnClient client = new RestApiRsaAuthnClient.Builder()
                    .setAuthenticationAgent(configuration.getFieldValue(ConfigurationField.AUTHENTICATION_AGENT.getLabel()))
                    .setBaseApiUrl(configuration.getFieldValue(ConfigurationField.RSA_BASE_API_URL.getLabel()))
                    .setAccessKey(configuration.getFieldValue(ConfigurationField.RSA_API_ACCESS_KEY.getLabel()))
                    .setAccessId(configuration.getFieldValue(ConfigurationField.RSA_API_ACCESS_ID.getLabel()))
                    .setUseHmac(SecurityKeyType.HMAC.getValue().equals(
                            configuration.getFieldValue(ConfigurationField.SECURITY_KEY_TYPE.getLabel())))
                    .setReadTimeout(Integer.parseInt(valueOrDefault(configuration, ConfigurationField.API_REQUEST_TIMEOUT)))
                    .setConnectionTimeout(Integer.parseInt(valueOrDefault(configuration, ConfigurationField.CONNECTION_TIMEOUT)))
                    .setProxySettings(proxySettings)
                    .setProxyHost(custom ? configuration.getFieldValue(ConfigurationField.CUSTOM_PROXY_HOST.getLabel()) : null)
                    .setProxyPort(custom ? configuration.getIntFieldValue(ConfigurationField.CUSTOM_PROXY_PORT.getLabel()) : 0)
                    .setVerifyHttpsHostname(!"false".equals(
                            configuration.getFieldValue(ConfigurationField.VERIFY_HTTPS_HOSTNAME.getLabel())))
                    .setFailoverServers(Collections.emptyList())
                    .build();

            // The result is ignored, because a 2xx answer of any response code shows that the
            // server replied.
            client.initializeAuth(TEST_USERNAME);
            return "Connection was successful.";
        } catch (IllegalArgumentException e) {
            // Also catches NumberFormatException, a subclass, thrown by parseInt on a non-numeric
            // timeout.
            return "Connection was unsuccessful: the settings are incomplete or invalid.";
        } catch (ApiException e) {
            log.error("Test connection to the RSA Authentication Manager failed.", e);
            // Code 0 means no response came back, so the cause's text is shown instead. A wrong
            // key reads "the service returned 401", while an unreachable host gives the text of a
            // java.net exception.
            String reason = e.getCode() != 0 ? "the service returned " + e.getCode() : String.valueOf(e.getCause());
            return "Connection was unsuccessful: " + reason + ".";
        } catch (ApiKeyException e) {
            return "Connection was unsuccessful: the access key could not be applied (" + e.getCause() + ").";
        }
    }

    /**
     * Returns the entered value, or the field's default when the value is null, empty or only
     * whitespace.
     */
    private static String valueOrDefault(Configuration configuration, ConfigurationField field) {
        String value = configuration.getFieldValue(field.getLabel());
        return StringUtils.isBlank(value) ? field.getDefaultValue() : value;
    }
}

/*
 * Runs a live check against Jamf Pro from the adapter's settings page. actionInvoked builds a new
 * ApiClient from the saved fields through configureAPIClient and wraps it in a TokenService with
 * the same API ID. It then fetches one token and calls testConnection for computers, mobile
 * devices or both, depending on the Managed Device setting. It returns a text message describing
 * the outcome.
 */
package com.teltatec.adapters.jamf.configuration;

import com.teltatec.adapters.jamf.client.ApiClient;
import com.teltatec.adapters.jamf.client.HttpClientFactory;
import com.teltatec.adapters.jamf.client.TokenService;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ApiIdField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ApiSecretField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.HostnameField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ManagedDeviceField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ProxyHostField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ProxyPortField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.ProxySettingsRadioGroupField;
import com.teltatec.adapters.jamf.configuration.JamfProAdapterConfiguration.RequestTimeoutField;
import com.teltatec.adapters.jamf.exception.AccessTokenProviderException;
import com.teltatec.adapters.jamf.exception.JamfProAPIException;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpService;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpRequestBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpResponseBuilder;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5.ApacheHttpServiceFactory;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;

/**
 * Configures an {@link ApiClient} to make a test call to Jamf Pro.
 */
public class TestConnectionAction implements ActionDescriptor.Action {

    /**
     * The client and token service are built before the try block, so only JamfProAPIException and
     * AccessTokenProviderException become a message; any other exception leaves this method. After
     * a caught error isConnectionValid stays false, so the message never reports both failure and
     * success. If testConnection returns false without throwing, the result is an empty string.
     */
    @Override
    public String actionInvoked(Configuration configuration) {
        StringBuilder result = new StringBuilder();
        ApiClient client = configureAPIClient(configuration);
        TokenService tokenService = configureTokenService(configuration, client);
        String managedDevice = ManagedDeviceField.getFieldValue(configuration);
        boolean isConnectionValid = false;

        try  {
            // One token is fetched and reused for every testConnection call below.
            String token = tokenService.getToken();
            if (DeviceType.COMPUTERS.getDescription().equals(managedDevice)) {
                // Each check searches with the DEVICE option.
                isConnectionValid = client.testConnection(DeviceType.COMPUTERS, SearchByFieldOptions.DEVICE, token);
            } else if (DeviceType.MOBILE_DEVICES.getDescription().equals(managedDevice)) {
                isConnectionValid = client.testConnection(DeviceType.MOBILE_DEVICES, SearchByFieldOptions.DEVICE, token);
            } else {
                // Any other Managed Device value tests both types. Because of the &&, a false from
                // the computers check skips the mobile call, and both checks must pass; for
                // example, computers true and mobile false gives false.
                isConnectionValid = client.testConnection(DeviceType.COMPUTERS, SearchByFieldOptions.DEVICE, token);
                isConnectionValid = isConnectionValid
                        && client.testConnection(DeviceType.MOBILE_DEVICES, SearchByFieldOptions.DEVICE, token);
            }
        } catch (JamfProAPIException | AccessTokenProviderException e) {
            result.append(String.format("Connection was unsuccessful. The following error was encountered: %s",
                    e.getMessage()));
        }

        if (isConnectionValid) {
            result.append("Connection was successful.");
        }

        return result.toString();
    }

    /**
     * Reads every connection setting, including the proxy host and port whichever proxy option is
     * chosen, and passes them to HttpClientFactory. A new HttpService and ApiClient are created on
     * each invocation.
     */
    private ApiClient configureAPIClient(Configuration configuration) {
        String apiId = ApiIdField.getFieldValue(configuration);
        String apiSecret = ApiSecretField.getFieldValue(configuration);
        String hostname = HostnameField.getFieldValue(configuration);
        int requestTimeoutInt = RequestTimeoutField.getFieldValue(configuration);
        String proxySettings = ProxySettingsRadioGroupField.getFieldValue(configuration);
        String proxyHost = ProxyHostField.getFieldValue(configuration);
        int proxyPort = ProxyPortField.getFieldValue(configuration);

        HttpClientFactory clientFactory = new HttpClientFactory()
                .setRequestTimeout(requestTimeoutInt)
                .setProxySettings(proxySettings)
                .setProxyHost(proxyHost)
                .setProxyPort(proxyPort);
        HttpService httpService = new ApacheHttpServiceFactory().make(
                new ApacheHttpRequestBuilder(),
                clientFactory,
                new ApacheHttpResponseBuilder()
        );
        return new ApiClient(httpService, apiId, apiSecret, hostname);
    }

    /**
     * Reads the API ID again from the configuration rather than from the client, and gives the
     * token service the same client instance that actionInvoked tests with.
     */
    private TokenService configureTokenService(Configuration configuration, ApiClient client) {
        String apiId = ApiIdField.getFieldValue(configuration);
        return new TokenService(client, apiId);
    }
}

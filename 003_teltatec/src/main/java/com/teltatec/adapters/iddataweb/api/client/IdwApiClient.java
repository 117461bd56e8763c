/*
 * Declares the ID DataWeb operations a caller runs with a bearer token: verification, device
 * trust, and a connection test.
 */
package com.teltatec.adapters.iddataweb.api.client;

import com.teltatec.adapters.iddataweb.api.model.TrustDeviceResponse;
import com.teltatec.adapters.iddataweb.api.model.UserAttribute;
import com.teltatec.adapters.iddataweb.api.model.VerifyResponse;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.exception.TrustDeviceRequestException;
import com.teltatec.adapters.iddataweb.exception.VerifyRequestException;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

import java.util.List;

public interface IdwApiClient {

    VerifyResponse verify(final String token, final String credential, final String appId, final List<UserAttribute> userAttributes,
                          final boolean useFlatVerifyEndpoint) throws ApiException, VerifyRequestException;

    TrustDeviceResponse trustDevice(final String token, final String asi,
                                    final String credential, final String appId, final List<UserAttribute> userAttributes) throws ApiException, TrustDeviceRequestException;

    /**
     * Returns the raw response instead of a parsed model, so the caller checks the status code and
     * must close the response, as the connection test does with try-with-resources.
     */
    CloseableHttpResponse testIDDataWebConnection(final String token) throws ApiException, VerifyRequestException;
}

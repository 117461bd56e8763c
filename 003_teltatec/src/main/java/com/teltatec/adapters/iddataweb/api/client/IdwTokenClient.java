/*
 * Declares the one call that fetches an access token from the service.
 */
package com.teltatec.adapters.iddataweb.api.client;

import com.teltatec.adapters.iddataweb.api.model.TokenResponse;
import com.teltatec.adapters.iddataweb.exception.ApiException;

public interface IdwTokenClient {

    public TokenResponse getToken() throws ApiException;

}

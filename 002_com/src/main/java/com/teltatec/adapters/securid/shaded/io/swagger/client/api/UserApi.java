package com.teltatec.adapters.securid.shaded.io.swagger.client.api;

import com.rsa.securid.authentication.ApiClient;
import com.rsa.securid.authentication.ApiException;
import com.rsa.securid.authentication.openapi.AuthNResponse;
import com.rsa.securid.authentication.openapi.Cancel;
import com.rsa.securid.authentication.openapi.Initialize;
import com.rsa.securid.authentication.openapi.Verify;

/**
 * The authentication calls of the MFA REST API: initialize, verify and cancel an attempt.
 */
public class UserApi {
    private ApiClient apiClient;

    public UserApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Start an authentication attempt.
     *
     * @param initialize the attempt's parameters (required)
     * @return AuthNResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public AuthNResponse initialize(Initialize initialize) throws ApiException {
        return post("/authn/initialize", initialize);
    }

    /**
     * Verify the collected credentials of an attempt.
     *
     * @param verify the credentials and the attempt's context (required)
     * @return AuthNResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public AuthNResponse verify(Verify verify) throws ApiException {
        return post("/authn/verify", verify);
    }

    /**
     * Cancel an attempt.
     *
     * @param cancel the attempt to cancel (required)
     * @return AuthNResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public AuthNResponse cancel(Cancel cancel) throws ApiException {
        return post("/authn/cancel", cancel);
    }

    private AuthNResponse post(String path, Object body) throws ApiException {
        if (body == null) {
            throw new ApiException("Missing the required request body when calling " + path, 0);
        }
        return apiClient.execute(apiClient.buildCall(path, "POST", body), AuthNResponse.class);
    }
}

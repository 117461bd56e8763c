/*
 * Sends the CoreBlox Token Service validate call as a GET on the per-token URL built by
 * BaseTokenRequest. The response is returned without being read.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequestMethod;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class ValidateTokenRequest extends BaseTokenRequest {

    protected ValidateTokenRequest(CorebloxConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Sends a GET for the token. The raw response is returned for UserSession to interpret.
     */
    public GenericHttpResponse execute(String token, String tokenType) throws HttpServiceException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // The null payload means the request has no body, so only an Accept header is set. An
        // empty token would address the token-type URL instead of a single token.
        GenericHttpRequest request = new GenericHttpRequest(createRequestURL(token, tokenType).toString(), null, headers,
                GenericHttpRequestMethod.GET);
        return super.execute(request);
    }
}

/*
 * Deletes one token with an HTTP DELETE. The URL is built from the token and its type, the request
 * has no body and empty headers, and the response is handed straight to DeleteTokenResponse. That
 * class turns the status into a deleted flag or throws the service's fault.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.JSONFaultException;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequestMethod;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DeleteTokenRequest extends BaseTokenRequest {

    protected DeleteTokenRequest(CorebloxConnectionManager connectionManager) {
        super(connectionManager);
    }

    public DeleteTokenResponse execute(String token, String tokenType) throws HttpServiceException, JSONFaultException {
        Map<String, String> headers = null;
        URL url = createRequestURL(token, tokenType);
        headers = new HashMap<String, String>();
        // DELETE carries no payload, so null is passed; the headers map is created but left empty.
        GenericHttpRequest request = new GenericHttpRequest(url.toString(), null, headers, GenericHttpRequestMethod.DELETE);
        return new DeleteTokenResponse(super.execute(request));
    }

}

package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.CookieHelper;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.io.IOException;
import java.net.URL;

/**
 * Base of the CoreBlox Token Service requests. The token paths are
 * <code>{CoreBlox URL}/token/{tokenType}</code> (create) and
 * <code>{CoreBlox URL}/token/{tokenType}/{token}</code> (validate, authorize, delete),
 * each path segment URL-encoded.
 */
public abstract class BaseTokenRequest {

    private final CorebloxConnectionManager connectionManager;

    protected BaseTokenRequest(CorebloxConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * An empty token gives the token-type URL used to create a token.
     */
    protected URL createRequestURL(String token, String tokenType) throws HttpServiceException {
        try {
            String base = connectionManager.getServiceEndpoint().toString();
            StringBuilder url = new StringBuilder(base);
            if (!base.endsWith("/")) {
                url.append('/');
            }
            url.append("token/").append(CookieHelper.URLEncode(tokenType));
            if (token != null && !token.isEmpty()) {
                url.append('/').append(CookieHelper.URLEncode(token));
            }
            return new URL(url.toString());
        } catch (IOException e) {
            throw new HttpServiceException("Unable to build the CoreBlox Token Service URL.", e);
        }
    }

    protected GenericHttpResponse execute(GenericHttpRequest request) throws HttpServiceException {
        return connectionManager.execute(request);
    }
}

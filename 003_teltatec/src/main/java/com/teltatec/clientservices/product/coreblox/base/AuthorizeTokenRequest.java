/*
 * Sends the CoreBlox Token Service authorize call. The resource map is serialized to JSON and
 * posted to the per-token URL built by BaseTokenRequest. The raw response is returned unread.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequestMethod;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericPayload;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONValue;

public class AuthorizeTokenRequest extends BaseTokenRequest {

    protected AuthorizeTokenRequest(CorebloxConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Sends a POST to the token with the JSON body {"instance": ..., "resource": ..., "action": ...}.
     * The raw response is returned for UserSession to interpret.
     */
    public GenericHttpResponse execute(String token, String tokenType, Map<String, String> resource) throws HttpServiceException {
        // JSONValue.toJSONString writes each map entry as a JSON member. For example,
        // {resource=/app, action=GET} becomes an object with those two string members. The body is
        // declared as UTF-8 JSON.
        GenericPayload payload = new GenericPayload(JSONValue.toJSONString(resource), StandardCharsets.UTF_8.name(), "application/json");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // A non-empty token is URL-encoded and appended after the token type. An empty or null
        // token would instead post to the bare token-type URL, which is the create path.
        GenericHttpRequest request = new GenericHttpRequest(createRequestURL(token, tokenType).toString(), payload, headers,
                GenericHttpRequestMethod.POST);
        return super.execute(request);
    }
}

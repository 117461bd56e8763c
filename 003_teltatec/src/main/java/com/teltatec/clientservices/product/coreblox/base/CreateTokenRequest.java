/*
 * Creates a token by POSTing JSON to the Coreblox service. The two attribute maps are nested under
 * the keys "userAttributes" and "sessionAttributes", serialized with json-simple, sent as UTF-8,
 * and passed to the inherited execute. The raw response is returned unparsed, and
 * UserSessionManager turns it into a UserSession through UserSession.fromHttpResponse.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequestMethod;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericPayload;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONValue;

public class CreateTokenRequest extends BaseTokenRequest {

    protected CreateTokenRequest(CorebloxConnectionManager connectionManager) {
        super(connectionManager);
    }

    public GenericHttpResponse execute(Map<String, Object> userAttributes, Map<String, Object> sessionAttributes, String tokenType) throws HttpServiceException {
        Map<String, String> headers;
        URL url;

        // No token exists yet, so an empty string goes in the token position of the inherited URL
        // builder.
        url = createRequestURL("", tokenType);
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("userAttributes", userAttributes);
        payload.put("sessionAttributes", sessionAttributes);
        // The result looks like {"userAttributes":{...},"sessionAttributes":{...}}; key order
        // follows the HashMap and is not fixed.
        String jsonString = JSONValue.toJSONString(payload);

        GenericPayload httpPayload = new GenericPayload(jsonString, StandardCharsets.UTF_8.name(), "application/json");
        headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Both headers declare JSON, matching the payload's content type and the JSON body that
        // UserSession later parses.
        headers.put("Content-Type", "application/json");
        GenericHttpRequest request = new GenericHttpRequest(url.toString(), httpPayload, headers, GenericHttpRequestMethod.POST);
        return super.execute(request);
    }

}

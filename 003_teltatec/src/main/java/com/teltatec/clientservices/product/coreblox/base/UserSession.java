package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.JSONFaultException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONValue;

public class UserSession {
    private static final AdptLogger log = new AdptLogger(UserSession.class.getName(), LoggerConfiguration.getInstance());

    /**
     * If the token is at least as long as the value of this constant, the first
     * {@link #TOKEN_OBFUSCATE_FILTER} characters of the token are displayed
     * when the token is printed to logs.
     */
    public static final int TOKEN_LENGTH_FILTER = 15;
    public static final int TOKEN_OBFUSCATE_FILTER = 4;

    /** Mask appended to the logged token prefix, or logged alone for short tokens. */
    public static final String TOKEN_PADDING = "********";

    /**
     * User attributes of the session.
     */
    private Map<String, String> userAttributes;

    /**
     * Coreblox token.
     */
    private String token;

    /**
     * Token type.
     */
    private String tokenType;

    /**
     * The JSON must be an object with "token" and "tokenType" keys; if either is absent, toString
     * throws NullPointerException. "userAttributes" may be absent, which leaves the attribute map
     * null.
     */
    public UserSession(String jsonString) {
        HashMap<String, Object> sessionMap = (HashMap<String, Object>) JSONValue.parse(jsonString);
        userAttributes = (HashMap<String, String>) sessionMap.get("userAttributes");
        token = sessionMap.get("token").toString();
        tokenType = sessionMap.get("tokenType").toString();

        // The token is copied into the attributes under "token", which replaces any attribute of
        // that name. Example: a 20-character token is logged as its first 4 characters plus
        // "********", while a 14-character token is logged as "********" only.
        if (userAttributes != null) {
            // The Coreblox token is sensitive information. Only the first part of the token is recorded in the logs.
            String tokenInfo = (token.length() >= TOKEN_LENGTH_FILTER) ? token.substring(0, TOKEN_OBFUSCATE_FILTER) + TOKEN_PADDING : TOKEN_PADDING;
            log.debug("User Attributes: " + userAttributes.keySet() + " Token: " + tokenInfo);
            userAttributes.put("token", token);
        }
    }

    public static UserSession fromHttpResponse(GenericHttpResponse httpResponse) throws JSONFaultException {
        int statusCode = httpResponse.getStatusCode();
        String jsonString = httpResponse.getBody();

        UserSession userSession = null;
        // Only 200 and 201 build a session. Another status throws the parsed fault, or returns
        // null when the body holds no fault, so callers must handle null.
        if(statusCode == 200 || statusCode == 201) {
            userSession = new UserSession(jsonString);
        }
        else {
            JSONFaultException e = JSONFaultException.parse(jsonString);
            if(e != null) {
                throw e;
            }
        }
        return userSession;
    }

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public Map<String, String> getUserAttributes() {
        return userAttributes;
    }

}

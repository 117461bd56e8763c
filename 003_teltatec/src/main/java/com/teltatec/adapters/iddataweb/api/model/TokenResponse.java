package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.util.JsonPointerEvaluator;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;

/**
 * Token endpoint response. Fields are resolved from the stored JSON on each getter call, not
 * cached.
 */
public class TokenResponse extends AbstractResponse {
    private static final AdptLogger LOG =
            new AdptLogger(TokenResponse.class.getName(), LoggerConfiguration.getInstance());

    //JSON POINTERS
    private static final String ACCESS_TOKEN_POINTER = "/access_token";
    private static final JsonPointerEvaluator ACCESS_TOKEN_JSON_POINTER_EVALUATOR =
        new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), ACCESS_TOKEN_POINTER);

    private static final String EXPIRES_IN_JSON_POINTER = "/expires_in";
    private static final JsonPointerEvaluator EXPIRES_IN_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), EXPIRES_IN_JSON_POINTER);

    /**
     * Constructor for a {@link TokenResponse}.
     *
     * @param json JSON string
     */
    public TokenResponse(String json) {
        super(json);
    }

    /**
     * Gets access token from {@link AbstractResponse#json}.
     *
     * @return access token
     *
     * @throws MissingJsonPropertyException if the response does not contain the access token JSON property
     */
    public String getAccessToken() throws MissingJsonPropertyException {
        // asText returns the text form, so a present but non-string value still yields a string
        // instead of an error.
        return resolveJsonPointer(ACCESS_TOKEN_POINTER, ACCESS_TOKEN_JSON_POINTER_EVALUATOR).asText();
    }

    /**
     * Gets 'expires in' from {@link AbstractResponse#json}. The numeric value in this field represents the number of seconds until the token expires.
     *
     * @return the number of seconds in which the token expires
     *
     * @throws MissingJsonPropertyException if the response does not contain the expiration in seconds JSON property
     */
    public long getExpiresIn() throws MissingJsonPropertyException {
        // A missing field throws, but a present non-numeric value yields 0 from asLong; "3600" and
        // 3600 both give 3600.
        return resolveJsonPointer(EXPIRES_IN_JSON_POINTER, EXPIRES_IN_JSON_POINTER_EVALUATOR).asLong();
    }

    @Override
    AdptLogger getLogger() {
        return LOG;
    }
}

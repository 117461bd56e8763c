/*
 * Sends JSON POST requests to an identity-verification service: a verify call, a trust-device
 * call, and a connection test that reuses the verify URL. Builder collects the HTTP client,
 * mapper, API key, base URL and endpoint paths, checks most of them, and hands itself to the
 * private constructor, which joins base and endpoint once. Each call sets a bearer Authorization
 * header, serializes a request model with the shared ObjectMapper and passes the POST to the
 * inherited doRequest or tryExecute. Serialization failures become VerifyRequestException or
 * TrustDeviceRequestException, while ApiException from the inherited calls passes through
 * unchanged.
 */
package com.teltatec.adapters.iddataweb.api.client;

import com.teltatec.adapters.iddataweb.adapter.support.Error;
import com.teltatec.adapters.iddataweb.api.error.IdwApiErrorExtractor;
import com.teltatec.adapters.iddataweb.api.model.ApSessionIdAttribute;
import com.teltatec.adapters.iddataweb.api.model.TrustDeviceRequest;
import com.teltatec.adapters.iddataweb.api.model.TrustDeviceResponse;
import com.teltatec.adapters.iddataweb.api.model.UserAttribute;
import com.teltatec.adapters.iddataweb.api.model.VerifyRequest;
import com.teltatec.adapters.iddataweb.api.model.VerifyResponse;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.exception.TrustDeviceRequestException;
import com.teltatec.adapters.iddataweb.exception.VerifyRequestException;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.core.JsonProcessingException;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.classic.methods.HttpPost;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.ContentType;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.io.entity.StringEntity;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IdwApiClientImpl extends ApiClient implements IdwApiClient {

    private static final String BEARER_AUTH_HEADER_FORMAT = "Bearer %s";

    private ObjectMapper objectMapper;
    private String apiKey;
    private String idwBaseUrl;
    private String verifyEndpoint;
    private String trustDeviceEndpoint;

    private String verifyApiUrl;
    private String trustDeviceApiUrl;

    /**
     * Private, so instances come only from Builder.build, which has already rejected a null client
     * or mapper and blank URL parts. The error extractor is installed right after the superclass
     * receives the HTTP client, before any request can run.
     */
    private IdwApiClientImpl(Builder builder) {
        super(builder.closeableHttpClient);
        super.setErrorExtractor(IdwApiErrorExtractor.getInstance());
        objectMapper = builder.objectMapper;
        apiKey = builder.apiKey;
        idwBaseUrl = builder.idwBaseUrl;
        verifyEndpoint = builder.verifyEndpoint;
        trustDeviceEndpoint = builder.trustDeviceEndpoint;

        // Plain concatenation with no separator handling. A base ending in a slash plus an
        // endpoint starting with one yields a double slash, and if neither has one the two run
        // together, so the configured values must agree.
        verifyApiUrl = idwBaseUrl + verifyEndpoint;
        trustDeviceApiUrl = idwBaseUrl + trustDeviceEndpoint;
    }

    /**
     * Posts the credential, app id and attributes to the verify URL and wraps the returned body
     * text in a VerifyResponse. useFlatVerifyEndpoint is never sent and is only handed to that
     * constructor with the body.
     */
    @Override
    public VerifyResponse verify(String token, String credential, String appId, List<UserAttribute> userAttributes,
            boolean useFlatVerifyEndpoint) throws ApiException, VerifyRequestException {
        final HttpPost httpPost = new HttpPost(verifyApiUrl);
        setHeaders(httpPost, token);
        VerifyRequest verifyRequest = new VerifyRequest(credential, appId, userAttributes);
        try {
            String verifyRequestJson = objectMapper.writeValueAsString(verifyRequest);
            StringEntity stringEntity = new StringEntity(verifyRequestJson, ContentType.APPLICATION_JSON);
            httpPost.setEntity(stringEntity);
            // The catch below covers only JsonProcessingException, so an ApiException from
            // doRequest reaches the caller unwrapped.
            String json = doRequest(httpPost);

            return new VerifyResponse(json, useFlatVerifyEndpoint);
        } catch (JsonProcessingException e) {
            // Reports the failure with the message and logger code of CANT_PARSE_API_REQUEST_BODY
            // and keeps the original exception as the cause.
            throw new VerifyRequestException(
                    Error.CANT_PARSE_API_REQUEST_BODY.getExceptionMessage(),
                    Error.CANT_PARSE_API_REQUEST_BODY.getLoggerCode(), e);
        }
    }

    /**
     * Follows the same steps as verify against the trust-device URL, but the body also carries asi
     * and the configured API key, which build never checks and so may be null or blank.
     */
    @Override
    public TrustDeviceResponse trustDevice(String token, String asi, String credential, String appId,
            List<UserAttribute> userAttributes) throws ApiException, TrustDeviceRequestException {
        final HttpPost httpPost = new HttpPost(trustDeviceApiUrl);
        setHeaders(httpPost, token);
        TrustDeviceRequest trustDeviceRequest = new TrustDeviceRequest(asi, apiKey, credential, appId, userAttributes);
        try {
            String trustDeviceRequestJson = objectMapper.writeValueAsString(trustDeviceRequest);
            StringEntity stringEntity = new StringEntity(trustDeviceRequestJson, ContentType.APPLICATION_JSON);
            httpPost.setEntity(stringEntity);
            String json = doRequest(httpPost);

            return new TrustDeviceResponse(json);
        } catch (JsonProcessingException e) {
            throw new TrustDeviceRequestException(
                    Error.CANT_PARSE_API_REQUEST_BODY.getExceptionMessage(),
                    Error.CANT_PARSE_API_REQUEST_BODY.getLoggerCode(), e);
        }
    }

    /**
     * Sends a throwaway verify request with a fixed credential and app id plus a random session-id
     * attribute. It returns the raw response from tryExecute instead of a parsed model, so the
     * caller decides whether the connection worked.
     */
    @Override
    public CloseableHttpResponse testIDDataWebConnection(String token)
            throws ApiException, VerifyRequestException {
        final HttpPost httpPost = new HttpPost(verifyApiUrl);
        setHeaders(httpPost, token);
        String credential = "pfTestConnectionUser";
        String appId = "My test App";
        String uuid = UUID.randomUUID().toString();
        List<UserAttribute> userAttributes = Collections.singletonList(new ApSessionIdAttribute(uuid));
        VerifyRequest verifyRequest = new VerifyRequest(credential, appId, userAttributes);
        try {
            String verifyRequestJson = objectMapper.writeValueAsString(verifyRequest);
            StringEntity stringEntity = new StringEntity(verifyRequestJson, ContentType.APPLICATION_JSON);
            httpPost.setEntity(stringEntity);

            return tryExecute(httpPost);
        } catch (JsonProcessingException e) {
            throw new VerifyRequestException(
                    Error.CANT_PARSE_API_REQUEST_BODY.getExceptionMessage(),
                    Error.CANT_PARSE_API_REQUEST_BODY.getLoggerCode(), e);
        }
    }

    /**
     * Shared by all three calls. The token is inserted as is, so "abc" gives "Bearer abc", and a
     * null token becomes the text "Bearer null" through String.format.
     */
    private void setHeaders(HttpPost httpPost, String token) {
        String authorizationHeaderValue = String.format(BEARER_AUTH_HEADER_FORMAT, token);
        httpPost.setHeader("Authorization", authorizationHeaderValue);
        httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
    }

    /**
     * Setters only store values and all checking happens in build, so they can be called in any
     * order and repeated, with the last value winning.
     */
    public static class Builder {
        private CloseableHttpClient closeableHttpClient;
        private ObjectMapper objectMapper;
        private String apiKey;
        private String idwBaseUrl;
        private String verifyEndpoint;
        private String trustDeviceEndpoint;

        public Builder setCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
            this.closeableHttpClient = closeableHttpClient;
            return this;
        }

        public Builder setObjectMapper(ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setIdwBaseUrl(String idwBaseUrl) {
            this.idwBaseUrl = idwBaseUrl;
            return this;
        }

        public Builder setVerifyEndpoint(String verifyEndpoint) {
            this.verifyEndpoint = verifyEndpoint;
            return this;
        }

        public Builder setTrustDeviceEndpoint(String trustDeviceEndpoint) {
            this.trustDeviceEndpoint = trustDeviceEndpoint;
            return this;
        }

        /**
         * Rejects a null client or mapper, and a null, empty or whitespace-only base URL or
         * endpoint, because the constructor concatenates them.
         */
        public IdwApiClientImpl build() {
            if (objectMapper == null || closeableHttpClient == null
                    || StringUtils.isBlank(idwBaseUrl) || StringUtils.isBlank(verifyEndpoint)
                    || StringUtils.isBlank(trustDeviceEndpoint)) {
                throw new IllegalArgumentException(
                        "All fields are required to be non null/blank for an instance of " + getClass().getSimpleName());
            }
            return new IdwApiClientImpl(this);
        }
    }

}

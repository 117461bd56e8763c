/*
 * Fetches an access token by POSTing a client-credentials grant to a configured token URL,
 * authenticating with HTTP Basic credentials built from a client id and secret. Builder validates
 * every input and passes itself to the constructor, which computes the Basic header value and the
 * full URL once. getToken then only assembles the request, sends it through the inherited
 * doRequest and wraps the body text in a TokenResponse.
 */
package com.teltatec.adapters.iddataweb.api.client;

import com.teltatec.adapters.iddataweb.api.error.IdwApiErrorExtractor;
import com.teltatec.adapters.iddataweb.api.model.TokenResponse;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.classic.methods.HttpPost;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.net.URIBuilder;

import java.net.URI;
import java.net.URISyntaxException;

public class IdwTokenClientImpl extends ApiClient implements IdwTokenClient {

    private static final String BASIC_AUTH_CREDS_FORMAT = "%s:%s";
    private static final String BASIC_AUTH_HEADER_FORMAT = "Basic %s";

    private String clientId;
    private String clientSecret;
    private String idwBaseUrl;
    private String tokenEndpoint;

    private String basicAuthHeaderValue;
    private String tokenEndpointUrl;

    /**
     * Package-private and does no checks of its own; Builder.build rejects null or blank inputs,
     * so any direct call from this package skips those checks.
     */
    IdwTokenClientImpl(Builder builder) {
        super(builder.closeableHttpClient);
        super.setErrorExtractor(IdwApiErrorExtractor.getInstance());
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        idwBaseUrl = builder.idwBaseUrl;
        tokenEndpoint = builder.tokenEndpoint;

        // For id "a" and secret "b" the pair "a:b" encodes to "YTpi", giving "Basic YTpi".
        // getBytes uses the platform default charset, so non-ASCII values can encode differently
        // across machines.
        String basicAuthCreds = String.format(BASIC_AUTH_CREDS_FORMAT, clientId, clientSecret);
        String encodedBasicAuthCreds = Base64.encodeBase64String(basicAuthCreds.getBytes());
        basicAuthHeaderValue = String.format(BASIC_AUTH_HEADER_FORMAT, encodedBasicAuthCreds);

        tokenEndpointUrl = idwBaseUrl + tokenEndpoint;
    }

    @Override
    public TokenResponse getToken() throws ApiException {
        HttpPost httpPost;

        try {
            // The grant type goes in the query string, not a request body, and no body is ever set
            // on this POST.
            URI tokenEndpointUri = new URIBuilder(tokenEndpointUrl)
                .addParameter("grant_type", "client_credentials")
                .build();
            httpPost = new HttpPost(tokenEndpointUri);
        } catch (URISyntaxException e) {
            // Fall back to appending the grant type to the raw URL
            String tokenEndpointUri = tokenEndpointUrl + "?grant_type=client_credentials";
            httpPost = new HttpPost(tokenEndpointUri);
        }
        httpPost.setHeader("Authorization", basicAuthHeaderValue);
        // An ApiException from doRequest propagates to the caller, and the body text goes to
        // TokenResponse unparsed.
        String json = doRequest(httpPost);
        return new TokenResponse(json);
    }

    public static class Builder {
        private CloseableHttpClient closeableHttpClient;
        private String clientId;
        private String clientSecret;
        private String idwBaseUrl;
        private String tokenEndpoint;

        public Builder setCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
            this.closeableHttpClient = closeableHttpClient;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setIdwBaseUrl(String idwBaseUrl) {
            this.idwBaseUrl = idwBaseUrl;
            return this;
        }

        public Builder setTokenEndpoint(String tokenEndpoint) {
            this.tokenEndpoint = tokenEndpoint;
            return this;
        }

        /**
         * Every field is checked because the constructor needs all of them for the Basic header
         * and the token URL.
         */
        public IdwTokenClientImpl build() {
            if (closeableHttpClient == null
                    || StringUtils.isBlank(clientId) || StringUtils.isBlank(clientSecret)
                    || StringUtils.isBlank(idwBaseUrl) || StringUtils.isBlank(tokenEndpoint)) {
                throw new IllegalArgumentException(
                        "All fields are required to be non null/blank for an instance of " + getClass().getSimpleName());
            }
            return new IdwTokenClientImpl(this);
        }
    }

}

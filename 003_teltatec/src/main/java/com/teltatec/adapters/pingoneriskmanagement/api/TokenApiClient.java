/*
 * Obtains client-credentials access tokens from an environment's token endpoint. The constructor
 * fixes the endpoint URL and the Basic authorization header once, from the client ID and secret.
 * Each requestToken call then only builds the form body and posts it through the shared Executor.
 * TokenResponseHandler turns the reply into a TokenResponse or throws an ApiResponseException.
 */
package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.api.model.TokenResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Form;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Request;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.ContentType;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.HttpHeaders;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.io.HttpClientResponseHandler;

import java.io.IOException;

/**
 * Client for invoking requests on token endpoint
 */
public class TokenApiClient {

	// formats
	private static final String BASIC_AUTH_CREDS_FORMAT = "%s:%s";
	private static final String BASIC_AUTH_HEADER_FORMAT = "Basic %s";

	// endpoints
	public static final String TOKEN_ENDPOINT = "/as/token";

	// templates
	private static final String TOKEN_ENDPOINT_TEMPLATE = "%s/%s/as/token";

	private Executor executor;

	// immutables
	private String tokenEndpointUrl;
	private String basicAuthHeaderValue;

	/**
	 * CTOR
	 * 
	 * @param executor
	 * @param authPath
	 * @param envId
	 * @param clientId
	 * @param clientSecret
	 */
	public TokenApiClient(Executor executor, String authPath, String envId, String clientId, String clientSecret) {
		// The URL and header are computed once here; for example, authPath "A" with envId "E"
		// yields "A/E/as/token".
		this.executor = executor;

		// construct path
		this.tokenEndpointUrl = String.format(TOKEN_ENDPOINT_TEMPLATE, authPath, envId);

		// construct basic auth header w/ param
		String basicAuthCreds = String.format(BASIC_AUTH_CREDS_FORMAT, clientId, clientSecret);
		// The colon-joined "id:secret" pair is turned into bytes with the platform default charset
		// before Base64 encoding.
		String encodedBasicAuthCreds = Base64.encodeBase64String(basicAuthCreds.getBytes());
		this.basicAuthHeaderValue = String.format(BASIC_AUTH_HEADER_FORMAT, encodedBasicAuthCreds);
	}

	/**
	 * Request access token
	 * 
	 * @return TokenResponse
	 * @throws IOException          unable to build request entity
	 * @throws ApiResponseException error response from server
	 */
	public TokenResponse requestToken() throws IOException, ApiResponseException {
		// The client authenticates only through the Basic header, so the form carries just the
		// grant type.
		Form form = Form.form().add("grant_type", "client_credentials");
		HttpClientResponseHandler<TokenResponse> responseHandler = new TokenResponseHandler();

		// handleResponse throws ApiResponseException for any status of 300 or above; otherwise it
		// parses the body into a TokenResponse.
		return executor
				.execute(Request
						.post(tokenEndpointUrl)
						.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.toString())
						.setHeader(HttpHeaders.AUTHORIZATION, basicAuthHeaderValue)
						.bodyForm(form.build()))
				.handleResponse(responseHandler);
	}
}

package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;

/**
 * Wrapper to minimize the visibility of the TokenService
 */
public class TokenServiceWrapper {

	/**
	 * Binds one client's credentials to a shared TokenService, so callers can fetch tokens without
	 * handling the secret.
	 */
	private TokenService tokenService;

	private String clientId;
	private String clientSecret;

	/**
	 * CTOR
	 * 
	 * @param tokenService
	 * @param clientId
	 * @param clientSecret
	 */
	public TokenServiceWrapper(TokenService tokenService, String clientId, String clientSecret) {
		this.tokenService = tokenService;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/**
	 * Delegate to TokenService
	 * 
	 * @return The access_token
	 * @throws TokenServiceException
	 */
	public String getToken() throws TokenServiceException {
		// Served from the service's per-client-ID cache while a token is still valid.
		return tokenService.getToken(clientId, clientSecret);
	}
}

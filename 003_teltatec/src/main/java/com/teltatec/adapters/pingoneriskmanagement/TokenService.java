package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.ApiResponseException;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.model.TokenErrorResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.TokenResponse;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.jose4j.jwt.NumericDate;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out access tokens per client ID, reusing a cached token until shortly before it expires.
 */
public class TokenService {

	private static final IntegrationsLogger LOGGER = new IntegrationsLogger(TokenService.class);

	// treat tokens as expired 5 seconds before their actual expiration
	private static final long SKEW = -5;

	// implementation
	private final TokenApiClient tokenApiClient;

	// token cache
	private static final ConcurrentMap<String, AccessTokenWrapper> tokenWrapperMap = new ConcurrentHashMap<>();

	/**
	 * CTOR
	 * 
	 * @param tokenApiClient
	 */
	public TokenService(TokenApiClient tokenApiClient) {
		this.tokenApiClient = tokenApiClient;
	}

	/**
	 * For a given clientId, return an existing access_token if unexpired
	 * or request a new one.
	 * 
	 * @param clientId     The client ID
	 * @param clientSecret The client Secret
	 * @return The access_token
	 * @throws TokenServiceException If request fails or response is unexpected
	 */
	public synchronized String getToken(String clientId, String clientSecret) throws TokenServiceException {

		// The cache is static, so every TokenService instance shares it, and it is keyed by client
		// ID alone.
		AccessTokenWrapper tokenWrapper = tokenWrapperMap.get(clientId);
		// SKEW is negative, so a token counts as expired 5 seconds early: one issued at second
		// 1000 with expires_in 3600 is reused only until 4595.
		if (tokenWrapper != null && !tokenWrapper.isExpired(SKEW)) {
			LOGGER.log(LogEvent.REUSING_TOKEN);
			return tokenWrapper.getAccessToken();
		}

		// getToken is synchronized per instance, so other callers of this instance wait while one
		// request runs.
		LOGGER.log(LogEvent.REQUESTING_NEW_TOKEN);
		// A failed request throws and leaves any older cache entry in place.
		return requestToken(clientId, clientSecret);
	}

	/**
	 * Perform call to get a new access token.
	 * 
	 * @param clientId
	 * @param clientSecret
	 * @return The access_token
	 * @throws TokenServiceException If request fails or response is unexpected
	 */
	private String requestToken(String clientId, String clientSecret) throws TokenServiceException {

		try {

			TokenResponse tokenResponse = tokenApiClient.requestToken();

			AccessTokenWrapper tokenWrapper = new AccessTokenWrapper(tokenResponse.getAccessToken(),
					tokenResponse.getExpiresIn());

			// Replaces any earlier entry for this client ID, so the next call reuses this token.
			tokenWrapperMap.put(clientId, tokenWrapper);
			return tokenWrapper.getAccessToken();

		} catch (ApiResponseException e) {

			// The token handler parses error bodies into TokenErrorResponse; this is null when the
			// error body was blank.
			TokenErrorResponse tokenEndpointErrorResponse = (TokenErrorResponse) e.getErrorResponse();

			if (tokenEndpointErrorResponse != null) {
				throw new TokenServiceException.Builder()
						.setClientId(clientId)
						.setStatusCode(e.getStatusCode())
						.setError(tokenEndpointErrorResponse.getError())
						.setErrorDescription(tokenEndpointErrorResponse.getErrorDescription())
						.setCause(e)
						.build();
			}

			// Without a parsed error body, only the client ID and the cause go into the message.
			throw new TokenServiceException(clientId, e);
		} catch (IOException e) {
			throw new TokenServiceException(clientId, e);
		}
	}

	/**
	 * Represents the access token and when it expires.
	 */
	public static class AccessTokenWrapper {

		private String accessToken;
		private NumericDate expiresAt;

		/**
		 * CTOR
		 * 
		 * @param accessToken
		 * @param expiresIn
		 */
		public AccessTokenWrapper(String accessToken, long expiresIn) {
			this.accessToken = accessToken;
			// expiresIn counts seconds from now: issued at second 1000 with 3600 gives 4600.
			this.expiresAt = NumericDate.fromSeconds(NumericDate.now().getValue() + expiresIn);
		}

		/**
		 * Getter
		 * 
		 * @return the access token
		 */
		public String getAccessToken() {
			return accessToken;
		}

		/**
		 * Check if the token is expired with some skew.
		 * 
		 * @param skew
		 * @return true if token is expired, false otherwise
		 */
		public boolean isExpired(long skew) {
			NumericDate skewedExpiresAt = NumericDate.fromSeconds(expiresAt.getValue() + skew);
			// True from the skewed instant itself onward, not only after it.
			return NumericDate.now().isOnOrAfter(skewedExpiresAt);
		}

		/**
		 * Check if the token is expired.
		 * 
		 * @return true if token is expired, false otherwise
		 */
		public boolean isExpired() {
			return isExpired(0);
		}
	}
}

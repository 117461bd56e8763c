/*
 * Caches access tokens per client identifier and hands out a cached one until shortly before it
 * expires. getToken looks up the entry for this instance's identifier; when none is stored or it
 * counts as expired, requestToken asks the TokenProvider, wraps and stores the new token, and
 * returns it. The cache map is static, so every TokenService given the same identifier shares one
 * entry. AccessTokenWrapper parses the JWT only to read its exp claim and compares that with the
 * current time. Provider and parsing failures leave as TokenServiceException carrying the client
 * identifier.
 */
package com.teltatec.adapters.pingone.risk;

import com.teltatec.adapters.pingone.risk.api.ApiResponseException;
import com.teltatec.adapters.pingone.risk.api.TokenServiceException;
import com.teltatec.adapters.pingone.risk.api.model.TokenErrorResponse;
import com.teltatec.adapters.pingone.risk.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.JwtClaims;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.MalformedClaimException;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.NumericDate;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.consumer.InvalidJwtException;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.consumer.JwtConsumer;
import com.teltatec.adapters.pingone.risk.shade.org.jose4j.jwt.consumer.JwtConsumerBuilder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TokenService {
    private static final IntegrationsLogger LOGGER = new IntegrationsLogger(TokenService.class);
    /**
     * Negative so tokens count as expired five seconds early: an exp of 1000 is treated as expired
     * from second 995 onward.
     */
    private static final long SKEW = -5L; // seconds to skew

    private final TokenProvider tokenProvider;
    private final String clientIdentifier;
    private static final ConcurrentMap<String, AccessTokenWrapper> tokenWrapperMap = new ConcurrentHashMap<>();

    public TokenService(TokenProvider tokenProvider, String clientIdentifier) {
        this.tokenProvider = tokenProvider;
        this.clientIdentifier = clientIdentifier;
    }

    /**
     * The lock is this TokenService object, so calls through one instance run one at a time; it is
     * not a lock on the shared static map.
     */
    public synchronized String getToken() throws TokenServiceException {
        AccessTokenWrapper tokenWrapper = tokenWrapperMap.get(clientIdentifier);
        if (tokenWrapper == null || tokenWrapper.isExpired(SKEW)) {
            LOGGER.log(LogEvent.REQUESTING_NEW_TOKEN);
            return requestToken();
        } else {
            LOGGER.log(LogEvent.REUSING_TOKEN);
            return tokenWrapper.getAccessToken();
        }
    }

    private String requestToken() throws TokenServiceException {
        try {
            String token =  tokenProvider.getToken();
            AccessTokenWrapper tokenWrapper = new AccessTokenWrapper(token);
            // Stored before returning so the next getToken for this identifier reuses it; if the
            // provider call or parsing fails, nothing is stored and any earlier entry stays in
            // place.
            tokenWrapperMap.put(clientIdentifier, tokenWrapper);

            return tokenWrapper.getAccessToken();
        } catch (TokenProviderException e) {
            // The detailed exception is built only when the cause is an API response with a token
            // error body, cast to TokenErrorResponse; a null body falls through to the generic
            // exception below.
            if (e.getCause() instanceof ApiResponseException) {
                ApiResponseException apiResponseException = (ApiResponseException) e.getCause();
                TokenErrorResponse tokenEndpointErrorResponse = (TokenErrorResponse) apiResponseException.getErrorResponse();
                if (tokenEndpointErrorResponse != null) {
                    throw new TokenServiceException.Builder()
                            .setClientId(clientIdentifier)
                            .setStatusCode(apiResponseException.getStatusCode())
                            .setError(tokenEndpointErrorResponse.getError())
                            .setErrorDescription(tokenEndpointErrorResponse.getErrorDescription())
                            .setCause(apiResponseException)
                            .build();
                }
            }
            throw new TokenServiceException(clientIdentifier, e.getCause());
        } catch (MalformedClaimException | InvalidJwtException e) {
            throw new TokenServiceException(clientIdentifier, e);
        }
    }

    public static class AccessTokenWrapper {
        private final String accessToken;
        private final NumericDate expiresAt;

        public AccessTokenWrapper(String accessToken) throws InvalidJwtException, MalformedClaimException {
            this.accessToken = accessToken;
            // Validators and signature verification are switched off because the token is parsed
            // here only to read its expiry.
            JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                    .setSkipAllValidators()
                    .setSkipSignatureVerification()
                    .build();
            JwtClaims jwtClaims = jwtConsumer.processToClaims(accessToken);
            this.expiresAt = jwtClaims.getExpirationTime();
        }

        public String getAccessToken() {
            return accessToken;
        }

        public boolean isExpired(long skew) {
            // Work on a copy so the stored expiry is not shifted on every check
            NumericDate skewedExpiresAt = NumericDate.fromSeconds(this.expiresAt.getValue());
            skewedExpiresAt.addSeconds(skew);
            // isOnOrAfter makes the exact skewed instant itself count as expired.
            return NumericDate.now().isOnOrAfter(skewedExpiresAt);
        }

        /**
         * With zero skew a token is expired from its exp second itself.
         */
        public boolean isExpired() {
            return isExpired(0L);
        }
    }
}

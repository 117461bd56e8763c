/*
 * Caches access tokens per client identifier in a static map shared by every TokenService
 * instance, and calls ApiClient.getAccessToken only when no token is cached or the cached one is
 * past its expiry. getToken reads the map without locking. On a miss it calls the synchronized
 * requestToken, which checks the map again, so concurrent callers on the same instance trigger
 * only one fetch. The lock is held on the instance, not on the map.
 */
package com.teltatec.adapters.jamf.client;

import com.teltatec.adapters.jamf.client.model.TokenResponse;
import com.teltatec.adapters.jamf.exception.AccessTokenProviderException;
import com.teltatec.adapters.jamf.exception.JamfProAPIException;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.core.JsonProcessingException;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.jamf.util.LoggerMessage;

import java.time.ZonedDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Service for simplifying the process if retrieving a new token, checking for the token lifespan, and reusing the token
 * across multiple requests
 */
public class TokenService {
    private static final IntegrationsLogger LOGGER = new IntegrationsLogger(TokenService.class);

    /**
     * Static, so separate instances built with the same clientIdentifier reuse one cached token.
     */
    private static final ConcurrentMap<String, AccessTokenWrapper> TOKEN_WRAPPER_MAP = new ConcurrentHashMap<>();

    private final ApiClient apiClient;
    private final String clientIdentifier;

    public TokenService(ApiClient apiClient, String clientIdentifier) {
        this.apiClient = apiClient;
        this.clientIdentifier = clientIdentifier;
    }

    public String getToken() throws AccessTokenProviderException {
        AccessTokenWrapper tokenWrapper = TOKEN_WRAPPER_MAP.get(clientIdentifier);
        if (null == tokenWrapper || tokenWrapper.isExpired()) {
            LOGGER.log(LoggerMessage.REQUESTING_NEW_TOKEN);
            return requestToken(clientIdentifier);
        } else {
            LOGGER.log(LoggerMessage.REUSING_TOKEN);
            return tokenWrapper.getAccessToken();
        }
    }

    private synchronized String requestToken(String clientIdentifier) throws AccessTokenProviderException {
        AccessTokenWrapper tokenWrapper = TOKEN_WRAPPER_MAP.get(clientIdentifier);
        // A second check under the lock returns a token that another thread stored while this one
        // was waiting.
        if (null == tokenWrapper || tokenWrapper.isExpired()) {
            try {
                final TokenResponse accessTokenResponse = apiClient.getAccessToken();
                // ZonedDateTime.parse needs an ISO-8601 date-time with an offset or zone.
                // Otherwise it throws DateTimeParseException, which this catch does not handle.
                tokenWrapper = new AccessTokenWrapper(accessTokenResponse.getToken(),
                    ZonedDateTime.parse(accessTokenResponse.getExpires()));
            } catch (JamfProAPIException | JsonProcessingException e) {
                LOGGER.log(LoggerMessage.ERROR_PROCESSING_TOKEN, e);
                throw new AccessTokenProviderException(LoggerMessage.ERROR_PROCESSING_TOKEN.getMessage(), e);
            }
            // The map is written only after a successful fetch, so on failure any expired entry
            // stays and the next call retries.
            TOKEN_WRAPPER_MAP.put(clientIdentifier, tokenWrapper);
        }
        return tokenWrapper.getAccessToken();
    }

    /**
     * A simple wrapper of the access token and expiration
     */
    public static class AccessTokenWrapper {
        private final String accessToken;
        private final ZonedDateTime expiresAt;

        public AccessTokenWrapper(String accessToken, ZonedDateTime expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public boolean isExpired() {
            // Uses a strict isAfter, so a token still counts as valid at exactly expiresAt.
            return ZonedDateTime.now().isAfter(expiresAt);
        }
    }
}

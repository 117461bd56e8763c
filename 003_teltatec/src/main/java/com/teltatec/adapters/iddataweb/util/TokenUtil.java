/*
 * Caches one access token per client id in a static map. It fetches a new token through the given
 * token client only when none is cached or the cached one is about to expire. getToken is
 * synchronized on the class, so callers for any client wait for each other and only one fetch runs
 * at a time.
 */
package com.teltatec.adapters.iddataweb.util;

import com.teltatec.adapters.iddataweb.api.client.IdwTokenClient;
import com.teltatec.adapters.iddataweb.api.model.TokenResponse;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jose4j.jwt.NumericDate;

public class TokenUtil {
    private static final AdptLogger LOG = new AdptLogger(TokenUtil.class.getName(), LoggerConfiguration.getInstance());
    /**
     * Seconds added to the expiry when checking it; -5 makes a token count as expired five seconds
     * early.
     */
    private static final long SKEW = -5L;
    private static final ConcurrentMap<String, TokenUtil.TokenWrapper> tokenWrapperMap = new ConcurrentHashMap<>();

    private TokenUtil() {
    }

    public static synchronized String getToken(String clientId, IdwTokenClient idwTokenClient) throws ApiException, MissingJsonPropertyException {
        TokenUtil.TokenWrapper tokenWrapper = tokenWrapperMap.get(clientId);
        if (tokenWrapper != null && !tokenWrapper.isExpired(SKEW)) {
            LOG.debug("Reusing ID DataWeb access token.");
        } else {
            LOG.debug("ID DataWeb access token is not cached or has expired. Retrieving new token.");
            // If the fetch throws, the exception propagates and any old entry stays in the map.
            TokenResponse tokenResponse = idwTokenClient.getToken();
            tokenWrapper = new TokenUtil.TokenWrapper(tokenResponse.getAccessToken(), tokenResponse.getExpiresIn());
            tokenWrapperMap.put(clientId, tokenWrapper);
        }

        return tokenWrapper.getAccessToken();
    }

    public static class TokenWrapper {
        private String accessToken;
        private NumericDate expiresAt;

        public TokenWrapper(String accessToken, long expiresIn) {
            this.accessToken = accessToken;
            // Expiry is counted from the moment the wrapper is created: expiresIn 3600 at time T
            // gives T+3600, so with SKEW the token is replaced from T+3595.
            this.expiresAt = NumericDate.fromSeconds(NumericDate.now().getValue() + expiresIn);
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        /**
         * Returns true once the current time reaches expiresAt plus skew, in seconds.
         */
        public boolean isExpired(long skew) {
            // Compare against a shifted copy so the stored expiry is not moved on each check
            NumericDate skewedExpiresAt = NumericDate.fromSeconds(this.expiresAt.getValue() + skew);
            return NumericDate.now().isOnOrAfter(skewedExpiresAt);
        }

        public boolean isExpired() {
            return this.isExpired(0L);
        }
    }
}

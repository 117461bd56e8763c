package com.rsa.securid.authentication.auth;

import com.rsa.securid.authentication.Pair;

import java.util.List;
import java.util.Map;

/**
 * An interface to represent an authentication method
 */
public interface Authentication {
    /**
     * Add authentication params or headers to a request
     * @param queryParams The query parameters list of a request
     * @param headerParams The header parameters map of a request
     * @return void
     */
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams) ;
}

package com.teltatec.clientservices.product.coreblox.base;

import java.util.Map;

/**
 * Token lifecycle operations against Coreblox: create, validate, authorize and delete.
 * Implementations report service and fault errors as SessionException.
 */
public interface CorebloxSessionManager {

    /**
     * Validate the given token against Coreblox and return the user session.
     */
    UserSession validateToken(String tokenId) throws SessionException;

    /**
     * Create a user session for the user, from the given attributes and token data.
     */
    UserSession createUserSession(Map<String, Object> userAttributes, Map<String, Object> sessionAttributes) throws SessionException;

    /**
     * Delete the user session for the user.
     */
    boolean deleteUserSession(String tokenId) throws SessionException;

    /**
     * Authorize the user session for the user.
     */
    UserSession authorizeUserSession(String tokenId, Map<String, String> resourceAttributes) throws SessionException;

}

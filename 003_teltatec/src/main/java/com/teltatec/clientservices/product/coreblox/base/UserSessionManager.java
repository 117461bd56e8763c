/*
 * Carries out session operations on the Coreblox service. Each call gets a fresh request object
 * from the shared connection manager and uses the token type fixed at construction. Validate,
 * create and authorize share one pipeline: send the request, wrap HttpServiceException as
 * SessionException, parse with UserSession.fromHttpResponse, and wrap JSONFaultException. A null
 * session is also treated as a failure. Delete returns DeleteTokenResponse's flag instead of a
 * session.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.JSONFaultException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.util.Map;

public class UserSessionManager implements CorebloxSessionManager {
    private static final AdptLogger log = new AdptLogger(UserSessionManager.class.getName(), LoggerConfiguration.getInstance());

    private CorebloxConnectionManager connectionManager;
    private String tokenType;

    public UserSessionManager(CorebloxConnectionManager connectionManager, String tokenType) {
        this.connectionManager = connectionManager;
        this.tokenType = tokenType;
    }

    @Override
    public UserSession validateToken(String tokenId) throws SessionException {
        // A null or empty token is rejected here before any request object is made, so no HTTP
        // call is sent for it.
        if(tokenId == null || tokenId.isEmpty()) {
            throw new SessionException("Empty or null token cannot be validated.");
        }

        final ValidateTokenRequest validateTokenRequest = connectionManager.createValidateTokenRequest();
        GenericHttpResponse response = null;
        try {
            response = validateTokenRequest.execute(tokenId, tokenType);
        }
        catch (HttpServiceException e) {
            // The transport failure is kept as the cause, so callers only need to handle
            // SessionException.
            throw new SessionException(e);
        }
        UserSession userSession = null;
        try {
            userSession = UserSession.fromHttpResponse(response);
        }
        catch (JSONFaultException e) {
            throw new SessionException(e);
        }
        // fromHttpResponse returns null when the status is neither 200 nor 201 and the body yields
        // no fault; for example, a 500 with a non-fault body ends up here.
        if (userSession == null) {
            throw new SessionException("Unable to validate session with CTS.");
        }
        return userSession;
    }

    @Override
    public UserSession createUserSession(Map<String, Object> userAttributes, Map<String, Object> sessionAttributes) throws SessionException {
        final CreateTokenRequest createTokenRequest = connectionManager.createCreateTokenRequest();
        GenericHttpResponse response = null;
        try {
            // Every session created here uses this manager's token type; the caller supplies only
            // the two attribute maps.
            response = createTokenRequest.execute(userAttributes, sessionAttributes, tokenType);
        }
        catch (HttpServiceException e) {
            throw new SessionException(e);
        }
        UserSession userSession = null;
        try {
            userSession = UserSession.fromHttpResponse(response);
        }
        catch (JSONFaultException e) {
            throw new SessionException(e);
        }
        if (userSession == null) {
            throw new SessionException("Unable to validate session with CTS.");
        }
        return userSession;
    }

    @Override
    public boolean deleteUserSession(String tokenId) throws SessionException {
        final DeleteTokenRequest deleteTokenRequest = connectionManager.createDeleteTokenRequest();
        DeleteTokenResponse response = null;
        try {
            response = deleteTokenRequest.execute(tokenId, tokenType);
            // Returns false when the status was not 200 but the body held no parsable fault.
            return response.getIsDeleted();
        }
        catch (HttpServiceException | JSONFaultException e) {
            throw new SessionException(e);
        }
    }

    @Override
    public UserSession authorizeUserSession(String tokenId, Map<String, String> resourceAttributes) throws SessionException {
        final AuthorizeTokenRequest authorizeTokenRequest = connectionManager.createAuthorizeTokenRequest();
        GenericHttpResponse response = null;
        try {
            // The resource attributes travel with the token. A successful reply is parsed into a
            // UserSession just as in validation, so authorization failures show up as a fault or a
            // null session.
            response = authorizeTokenRequest.execute(tokenId, tokenType, resourceAttributes);
        }
        catch (HttpServiceException e) {
            throw new SessionException(e);
        }
        UserSession userSession = null;
        try {
            userSession = UserSession.fromHttpResponse(response);
        }
        catch (JSONFaultException e) {
            throw new SessionException(e);
        }
        if (userSession == null) {
            throw new SessionException("Unable to validate session with CTS.");
        }
        return userSession;
    }

}

package com.teltatec.adapters.securid.client;

import com.teltatec.adapters.securid.exception.ApiKeyException;
import com.rsa.securid.authentication.ApiException;
import com.rsa.securid.authentication.openapi.AuthNResponse;
import com.rsa.securid.authentication.openapi.Credential;
import com.rsa.securid.authentication.openapi.MessageContext;

/**
 * This interface specifies the operations of the authentication process
 * against the RSA Authentication Manager.
 */
public interface RsaAuthnClient {

    /**
     * The method called when starting an authentication transaction.
     *
     * @param subjectName of the user for authentication
     * @return the AuthnResponse object
     * @throws ApiException when there is a problem communicating with the RSA REST server
     */
    AuthNResponse initializeAuth(String subjectName) throws ApiKeyException, ApiException;

    /**
     * The method called when canceling
     *
     * @param previousContext the MessageContext object from the previous response
     * @return the AuthnResponse object
     * @throws ApiException when there is a problem communicating with the RSA REST server
     */
    AuthNResponse cancelAuth(MessageContext previousContext) throws ApiKeyException, ApiException;

    /**
     * The method called when verifying a user
     *
     * @param previousContext the MessageContext object from the previous response
     * @param credential the credential of the user for authentication
     * @return the AuthnResponse object
     * @throws ApiException when there is a problem communicating with the RSA REST server
     */
    AuthNResponse verifyAuth(MessageContext previousContext, Credential credential) throws ApiKeyException, ApiException;

}

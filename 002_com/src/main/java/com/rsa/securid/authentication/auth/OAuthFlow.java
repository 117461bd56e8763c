/*
 * Lists four OAuth flow kinds as lowercase enum constants.
 */
package com.rsa.securid.authentication.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}

/*
 * Immutable holder of the session cookie settings. All seven values are fixed in the constructor,
 * and CookieManager reads them when it builds, reads, writes and clears cookies.
 */
package com.teltatec.clientservices.product.coreblox.base;

/**
 * The session cookie settings from the adapter configuration.
 */
public class CookieConfiguration {

    private final String name;
    /**
     * A null or empty domain leaves the cookie without a Domain attribute, because
     * CookieManager.createCookie sets only non-empty domains.
     */
    private final String domain;
    private final String path;
    private final boolean secure;
    /**
     * CookieManager.removeTokenFromResponse writes this value in place of the token when a session
     * ends.
     */
    private final String loggedOutValue;
    private final boolean httpOnly;
    /**
     * When true, writeTokenToResponse writes nothing if the request already carries the session
     * cookie.
     */
    private final boolean disableRefresh;

    public CookieConfiguration(String name, String domain, String path, boolean secure, String loggedOutValue,
            boolean httpOnly, boolean disableRefresh) {
        this.name = name;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
        this.loggedOutValue = loggedOutValue;
        this.httpOnly = httpOnly;
        this.disableRefresh = disableRefresh;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getLoggedOutValue() {
        return loggedOutValue;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public boolean isDisableRefresh() {
        return disableRefresh;
    }
}

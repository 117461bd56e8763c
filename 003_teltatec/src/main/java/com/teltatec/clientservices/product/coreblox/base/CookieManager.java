package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.CookieHelper;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads and writes the CoreBlox session cookie and the extended attribute cookies, using the
 * name, domain, path and flags of the {@link CookieConfiguration}.
 */
public class CookieManager {

    private final CookieConfiguration cookieConfiguration;

    public CookieManager(CookieConfiguration cookieConfiguration) {
        this.cookieConfiguration = cookieConfiguration;
    }

    public CookieConfiguration getCookieConfiguration() {
        return cookieConfiguration;
    }

    /**
     * Returns the value of the session cookie, or null when the request has none. When
     * removePrefix is set and the value starts with the prefix, the prefix is cut off.
     */
    public String readTokenFromRequest(HttpServletRequest request, String prefix, boolean removePrefix) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals(cookieConfiguration.getName())) {
                String value = cookie.getValue();
                if (removePrefix && StringUtils.isNotEmpty(prefix) && value != null && value.startsWith(prefix)) {
                    value = value.substring(prefix.length());
                }
                return value;
            }
        }
        return null;
    }

    /**
     * Writes the token as the session cookie. With "Disable Refresh Session Cookie" a cookie the
     * request already carries is left as it is.
     */
    public void writeTokenToResponse(String token, HttpServletRequest request, HttpServletResponse response) {
        if (cookieConfiguration.isDisableRefresh() && readTokenFromRequest(request, null, false) != null) {
            return;
        }
        response.addCookie(createCookie(cookieConfiguration.getName(), token));
    }

    /**
     * Replaces the session cookie by the logged-out value, which the adapters read as no session.
     */
    public void removeTokenFromResponse(HttpServletResponse response) {
        response.addCookie(createCookie(cookieConfiguration.getName(), cookieConfiguration.getLoggedOutValue()));
    }

    /**
     * Writes one extended attribute as a cookie for the target application; the value is URL-encoded.
     */
    public void writeExtendedAttributeCookieToResponse(String name, String value, HttpServletResponse response) {
        try {
            response.addCookie(createCookie(name, CookieHelper.URLEncode(value)));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cookie createCookie(String name, String value) {
        Cookie cookie = new Cookie(name, value);
        if (StringUtils.isNotEmpty(cookieConfiguration.getDomain())) {
            cookie.setDomain(cookieConfiguration.getDomain());
        }
        cookie.setPath(cookieConfiguration.getPath());
        cookie.setSecure(cookieConfiguration.isSecure());
        cookie.setHttpOnly(cookieConfiguration.isHttpOnly());
        return cookie;
    }
}

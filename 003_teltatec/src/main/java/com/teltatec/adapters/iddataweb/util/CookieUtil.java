package com.teltatec.adapters.iddataweb.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {
    private CookieUtil() {
    }

    /**
     * Returns the first request cookie with the given name, or null when there is none.
     */
    public static Cookie getCookie(HttpServletRequest req, String name) {
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
            }
        }

        return null;
    }

    /**
     * Expires the named cookie in the browser: empty value, path "/" and max age 0.
     */
    public static void eraseCookie(HttpServletRequest req, HttpServletResponse resp, String name) {
        Cookie cookie = getCookie(req, name);
        if (cookie != null) {
            cookie.setValue("");
            cookie.setPath("/");
            cookie.setMaxAge(0);
            resp.addCookie(cookie);
        }
    }
}

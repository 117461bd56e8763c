package com.teltatec.adapters.pftoken.util;

import com.teltatec.adapters.pftoken.core.AdapterSystemException;
import com.teltatec.adapters.pftoken.util.logging.LogFactory;
import com.teltatec.clientservices.product.coreblox.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie, URL and byte/String helpers of the PFToken agents.
 */
public class PFTokenUtil {

	/**
	 * Adds a cookie to the response; it is marked secure when the request came over https.
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value,
			String domain, String path, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setPath(path);
		cookie.setMaxAge(maxAge);
		cookie.setSecure(request.isSecure());
		response.addCookie(cookie);
	}

	/**
	 * Appends name=value (value URL-encoded) to the URL's query.
	 */
	public static String addParameter(String url, String name, String value) throws UnsupportedEncodingException {
		return CookieHelper.addParameter(url, name, value);
	}

	/**
	 * @return the value of the first cookie with this name, or null
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static String convertBytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] convertStringToBytes(String string) {
		return string.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * For exceptions that cannot happen: logs it and throws it as an AdapterSystemException.
	 */
	public static void impossibleException(Exception e, Class clazz) {
		String message = "Unexpected exception in " + clazz.getName();
		LogFactory.getLog(clazz).error(message, e);
		throw new AdapterSystemException(message, e);
	}
}

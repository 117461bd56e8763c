/*
 * Appends one URL-encoded query parameter to a URL: the String overload returns a new String,
 * while the StringBuffer overload appends in place and returns the same buffer.
 */
package com.teltatec.clientservices.product.coreblox.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CookieHelper {

    public static final String UTF_8_ENCODING = "UTF-8";

    public static String addParameter(String url, String name, String value) throws UnsupportedEncodingException {
        String newURL;
        value = URLEncode(value);

        if (url.indexOf('?') != -1) {
            newURL = url + '&' + name + '=' + value;
        } else {
            newURL = url + '?' + name + '=' + value;
        }

        return newURL;
    }

    public static StringBuffer addParameter(StringBuffer url, String name, String value) throws UnsupportedEncodingException {

        value = URLEncode(value);

        if (url.indexOf("?") != -1) {
            url.append('&').append(name).append('=').append(value);
        } else {
            url.append('?').append(name).append('=').append(value);
        }

        return url;
    }

    public static String URLEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, UTF_8_ENCODING);
    }
}

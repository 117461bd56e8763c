package com.teltatec.adapters.iovation.util;

import com.teltatec.adapters.iovation.shade.org.apache.commons.codec.binary.Base64;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

public class BlackboxUtil {

    private BlackboxUtil(){
        throw new IllegalStateException("Util class");
    }

    /**
     *
     * @param cookies - Cookies received from client.
     * @param blackboxCookieNamePrefix - Cookie name without number. Required. "IO_BB_session_id" for example instead of "IO_BB_session_id_0"
     * @return Concatenated iovation blackbox from cookies.
     */
    public static String buildBlackbox(Cookie[] cookies, String blackboxCookieNamePrefix) {
        String blackbox = "";

        if (cookies.length > 0){
            String encodedBlackbox = Arrays.stream(cookies)
                    .filter(cookie -> cookie.getName().startsWith(blackboxCookieNamePrefix))
                    .sorted(Comparator.comparingInt(cookie -> Integer.parseInt(cookie.getName().substring(blackboxCookieNamePrefix.length()).replaceFirst("^_", ""))))
                    .map(Cookie::getValue)
                    .collect(Collectors.joining(""));

            blackbox = new String(Base64.decodeBase64(encodedBlackbox));
        }

        return blackbox;
    }
}

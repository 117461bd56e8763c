package com.teltatec.adapters.pingoneriskmanagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

/**
 * Utility class for chunking and unchunking cookie values.
 */
public class ChunkUtil {
    /**
     * Splits the specified string into chunks.
     *
     * @param string the input string.
     * @param size   the size of each chunk.
     * @return a list of the individual chunks.
     */
    public static List<String> chunk(String string, int size) {
        ArrayList<String> chunks = new ArrayList<>();
        // Each match takes up to size characters, so "abcdefg" with size 3 gives "abc", "def",
        // "g"; empty input gives an empty list. size must be at least 1, since a range like {1,0}
        // is not a valid pattern.
        Pattern pattern = Pattern.compile(".{1," + size + "}");
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            chunks.add(matcher.group());
        }
        return chunks;
    }

    /**
     * Unchunks the chunked cookie values that start with the specified name
     * into a single string.
     *
     * @param cookies          the cookies.
     * @param cookieNamePrefix the cookie name prefix.
     * @return the unchunked cookie value, or an empty string if the chunked
     * cookies are not found.
     */
    public static String unchunkFromCookies(Cookie[] cookies, String cookieNamePrefix) {
        String string = "";
        // No cookies (null), an empty array or no matching name yields "".
        if (cookies != null && cookies.length > 0) {
            string = Arrays
                    .stream(cookies)
                    .filter(cookie -> cookie.getName().startsWith(cookieNamePrefix))
                    .sorted(Comparator.comparingInt(cookie -> Integer.parseInt(cookie.getName().substring(cookieNamePrefix.length()))))
                    .map(Cookie::getValue)
                    .collect(Collectors.joining(""));
        }
        return string;
    }
}

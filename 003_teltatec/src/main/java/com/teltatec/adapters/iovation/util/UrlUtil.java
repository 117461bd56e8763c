/*
 * Small string helpers for URLs: dropping one trailing slash, and reducing a URL to its scheme,
 * host and any explicit port.
 */
package com.teltatec.adapters.iovation.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {

    private UrlUtil(){
        throw new IllegalStateException("Util class");
    }

    public static String trimTrailingSlash(String url){
        String trimmedUrl = url;
        if (url.endsWith("/")){
            trimmedUrl = url.substring(0,url.length()-1);
        }
        return trimmedUrl;
    }

    public static String parseOrigin(String rawUrl) throws MalformedURLException {
        URL url = new URL(rawUrl);
        String origin =  url.getProtocol() + "://" + url.getHost() ;
        origin = origin + (url.getPort() != -1 ? ( ":" + url.getPort()) : "");

        if (origin.endsWith("/")){
            origin = origin.substring(0,origin.length()-1);
        }

        return origin;
    }
}

// Stand-in for the host's OpenToken agent library (com.teltatec.opentoken.util): appends query
// parameters to a URL. Values are appended as given; callers pass them already URL-encoded.
package com.teltatec.opentoken.util;

public class UrlHelper {

    private final StringBuilder url;

    public UrlHelper(String url) {
        this.url = new StringBuilder(url);
    }

    public void addParameter(String name, String value) {
        url.append(url.indexOf("?") == -1 ? '?' : '&').append(name).append('=').append(value);
    }

    @Override
    public String toString() {
        return url.toString();
    }
}

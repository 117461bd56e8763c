package com.teltatec.clientservices.product.coreblox.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The {@link URLBuilder} class provides a means for adding 'sub' paths and query parameters to a base URL.
 * 
 * If the provided base path ends in a '/', then resolving subpaths will take that into account
 * 
 * URLEncoding is performed on all parameters values
 * 
 */
public class URLBuilder {

    private static final String CHAR_SLASH = "/";

    private static final String CHAR_QUESTION_MARK = "?";

    private static final String CHAR_AMPERSAND = "&";

    private static final String CHAR_EQUALS = "=";

    private StringBuffer parameterBuffer;

    private String base;

    /**
     * Instantiates {@link URLBuilder}
     * 
     * All relative URLs resolve relative to the given base
     * 
     * @param base
     */
    public URLBuilder(String base) {
        this.base = base;
        this.parameterBuffer = new StringBuffer();
    }

    /**
     * Appends the give query {@link String} parameter-value pair
     * 
     * @param name
     * @param value
     * @return
     * @throws UnsupportedEncodingException
     */
    public URLBuilder addParameter(String name, String value) throws UnsupportedEncodingException {

        // URLEncoder uses form encoding, so a space becomes '+'.
        value = URLEncode(value);

        // The first parameter gets '?' unless the base or the buffer already contains one. The
        // base is checked at call time, so a later addPath does not change separators already
        // written.
        if (parameterBuffer.indexOf(CHAR_QUESTION_MARK) == -1 && base.indexOf(CHAR_QUESTION_MARK) == -1) {
            parameterBuffer.append(CHAR_QUESTION_MARK);
        } else {
            parameterBuffer.append(CHAR_AMPERSAND);
        }
        parameterBuffer.append(name).append(CHAR_EQUALS).append(value);

        return this;
    }

    /**
     * Appends give String to the base path
     * 
     * @param path
     * @return
     * @throws MalformedURLException
     */
    public URLBuilder addPath(String path) throws MalformedURLException {

        base = new URL(new URL(appendTrailingSlash(base)), path).toString();

        return this;
    }

    /**
     * Appends give {@link Map<String, String>} of parameter-value pairs
     * 
     * @param parameterMap
     * @return
     * @throws UnsupportedEncodingException
     */
    public URLBuilder addParameterMap(Map<String, String> parameterMap) throws UnsupportedEncodingException {

        // Parameters are appended in the map's iteration order.
        for (Map.Entry<String, String> parameterEntry : parameterMap.entrySet()) {
            addParameter(parameterEntry.getKey(), parameterEntry.getValue());
        }

        return this;
    }

    public String URLEncode(String value) throws UnsupportedEncodingException {
        value = URLEncoder.encode(value, "UTF-8");
        return value;
    }

    /**
     * Constructs a {@link URL} from the given base and parameters
     * 
     * @return
     * @throws MalformedURLException
     */
    public URL build() throws MalformedURLException {
        // Paths and parameters are kept apart, so parameters always end up after every added path.
        return new URL(base.concat(parameterBuffer.toString()));
    }

    private String appendTrailingSlash(String base) {
        if (!base.endsWith(CHAR_SLASH)) {
            base = base.concat(CHAR_SLASH);
        }

        return base;
    }
}

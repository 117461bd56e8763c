/*
 * Builds URLs and sends redirects for the adapter's HTTP handling, using static methods that keep
 * no state. The query helpers URL-encode names and values. handleError uses them to attach the
 * error text as an errorMessage parameter to whichever target it redirects to.
 */
package com.teltatec.adapters.openid.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.sourceid.common.Util;
import org.sourceid.saml20.adapter.state.SessionStateSupport;

public class HttpHelper {

    private final static Logger log = Logger.getLogger(HttpHelper.class);

    /**
     * Build the baseURL from the servlet request.
     * 
     * @param req
     * @return base URL using form: 
     *         <code>http://[host]:[port]
     *         or 
     *         https://[host]:[port] </code> 
     */
    public static String getBaseUrlFromRequest(HttpServletRequest req) {
        String scheme   = req.getScheme();
        String host     = req.getServerName();
        int port        = req.getServerPort();
        StringBuffer baseUrl = new StringBuffer(scheme).append("://").append(host);
        if ((scheme.equalsIgnoreCase("http") && port != 80) || 
        (scheme.equalsIgnoreCase("https") && port != 443)) {
            baseUrl.append(":").append(port);
        }
        return baseUrl.toString();
    }


    public static String addQueryParameter(String url, String name, String value) {
        StringBuilder sb = new StringBuilder();

        // Uses '&' when the URL already holds '?', so '/error?x=1' becomes
        // '/error?x=1&errorMessage=...'. Util.urlEncodeUTF8 encodes both the name and the value.
        sb.append(url).append(StringUtils.contains(url, "?")? "&" : "?");
        sb.append(Util.urlEncodeUTF8(name)).append("=").append(Util.urlEncodeUTF8(value));

        return sb.toString();
    }

    /**
     * Redirects user to an error page.
     * @param req
     * @param resp
     * @param errorMsg
     * @throws IOException
     */
    public static void handleError(HttpServletRequest req, 
            HttpServletResponse resp, 
            String errorURL, 
            String errorMsg) throws IOException {
        log.error(errorMsg);

        // If no error URL configured, check for a resume URL.
        // If no resume URL, then send an HTTP error.
        if (StringUtils.isBlank(errorURL)) {
            SessionStateSupport sss = new SessionStateSupport();
            String resume = (String) sss.getAttribute(Constants.SESSION_PREFIX + Constants.RESUME, req, resp);
            if (StringUtils.isBlank(resume)) {
                log.error(errorMsg);
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMsg);
            } else {
                Map<String, String> errorUrlParameters = new HashMap<String, String>();
                errorUrlParameters.put(Constants.ERROR_URL_PARAMETER_NAME_ERROR_MESSAGE, errorMsg);
                try {
                    // If the redirect itself fails with an IOException, a 500 is sent instead,
                    // carrying the exception text rather than errorMsg.
                    resp.sendRedirect(buildUrl(resume, errorUrlParameters));
                } catch (IOException e){
                    log.error(errorMsg);
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                }
            }

        } else {
            resp.sendRedirect(addQueryParameter(
                    errorURL, 
                    Constants.ERROR_URL_PARAMETER_NAME_ERROR_MESSAGE, 
                    errorMsg));
        }
    }
    /**
     * Convenience method for building a request URL with query parameters.
     * 
     * @param baseUrl
     * @param parameters
     */
    public static String buildUrl(String baseUrl, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder(baseUrl);
        // A null or empty map returns baseUrl unchanged, which also keeps buildQueryString from
        // receiving an empty map.
        if (parameters != null && parameters.isEmpty() == false) {
            if (baseUrl.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(buildQueryString(parameters));
        }
        return sb.toString();
    }


    /**
     * Builds a query string using the given parameters.
     * 
     * @param parameters
     */
    public static String buildQueryString(Map<String, String> parameters) {
        StringBuilder queryString = new StringBuilder();
        // The pairs follow the map's iteration order, which HashMap does not fix. A null value
        // makes URLEncoder.encode throw a NullPointerException.
        for (String parameterName : parameters.keySet()) {
            String encodedParameterName = parameterName;
            try {
                encodedParameterName = URLEncoder.encode(parameterName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("Unable to encode parameter name '" + parameterName + "'. Parameter name not encoded.", e);
            }
            String encodedParameterValue = parameters.get(parameterName);
            try {
                encodedParameterValue = URLEncoder.encode(encodedParameterValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("Unable to encode value for parameter '" + parameterName + "'. Parameter not encoded.", e);
            }
            queryString.append(encodedParameterName).append("=").append(encodedParameterValue).append("&");
        }
        // Drops the trailing '&' after the last pair, giving 'a=1&b=2'. With an empty map the
        // length is 0, so deleteCharAt(-1) throws a StringIndexOutOfBoundsException.
        queryString.deleteCharAt(queryString.length() - 1);
        return queryString.toString();
    }    
}

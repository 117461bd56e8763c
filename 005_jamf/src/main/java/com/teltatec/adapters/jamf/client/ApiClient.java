package com.teltatec.adapters.jamf.client;

import com.teltatec.adapters.jamf.client.model.TokenResponse;
import com.teltatec.adapters.jamf.configuration.DeviceType;
import com.teltatec.adapters.jamf.configuration.SearchByFieldOptions;
import com.teltatec.adapters.jamf.exception.JamfProAPIException;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.core.JsonProcessingException;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpHeaders;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpMethod;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpRequest;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpResponse;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpService;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.HttpServiceException;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.jamf.shade.org.json.simple.JSONObject;
import com.teltatec.adapters.jamf.shade.org.json.simple.parser.JSONParser;
import com.teltatec.adapters.jamf.shade.org.json.simple.parser.ParseException;
import com.teltatec.adapters.jamf.util.LoggerMessage;
import com.teltatec.adapters.jamf.util.ObjectMapperUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the Jamf Pro API calls. Basic credentials are used only to get a token; every device
 * lookup sends that token as a Bearer header.
 */
public class ApiClient {

    public static final IntegrationsLogger logger = new IntegrationsLogger(ApiClient.class);

    private final HttpService httpService;
    private final String clientId;
    private final String clientSecret;
    private final String apiHost;

    public ApiClient(HttpService httpService,
                     String clientId,
                     String clientSecret,
                     String apiHost) {
        this.httpService = httpService;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.apiHost = apiHost;
    }

    /**
     * Returns the detected device details. If multiple device types are specified in the Adapter configuration then it
     * will first attempt to return the device details for a Computers device type. If a proper match is not found in
     * Computers then a search will be performed on the Mobile devices.
     *
     * @param deviceIdentifier a unique identifier for a device in Jamf
     * @param deviceTypes      set of Jamf device types
     * @return Jamf device details
     * @throws JamfProAPIException error retrieving the device details
     */
    public String getDeviceDetails(String deviceIdentifier, Set<DeviceType> deviceTypes,
        SearchByFieldOptions searchByOption, String token) throws JamfProAPIException {
        // Any set with more than one entry searches Computers first and falls back to Mobile
        // devices only on a 404. On this path the set's contents are not consulted.
        boolean tryBoth = deviceTypes.size() > 1;
        String response = null;

        if (tryBoth) {
            try {
                response = getDeviceDetails(deviceIdentifier, DeviceType.COMPUTERS, searchByOption, token);
            } catch (final JamfProAPIException e) {
                // Only a 404 starts the Mobile devices search, and a 404 there propagates to the
                // caller.
                if (HttpURLConnection.HTTP_NOT_FOUND == e.getStatusCode()) {
                    response = getDeviceDetails(deviceIdentifier, DeviceType.MOBILE_DEVICES, searchByOption,
                        token);
                } else {
                    throw e;
                }
            }
        } else {
            // With one entry that type is searched directly; an empty set throws
            // NoSuchElementException here.
            response = getDeviceDetails(deviceIdentifier, deviceTypes.iterator().next(), searchByOption, token);
        }
        return response;
    }

    /**
     * Get the device details for a single device type
     *
     * @param deviceIdentifier a unique identifier for a device in Jamf
     * @param deviceType       a Jamf device type
     * @return Jamf device details
     * @throws JamfProAPIException error retrieving the device details
     */
    private String getDeviceDetails(String deviceIdentifier, DeviceType deviceType, SearchByFieldOptions searchByOption,
        String token) throws JamfProAPIException {
        // The device type and the search field each add a path segment, followed by the
        // identifier.
        String apiUrl = getJamfProClassicApiUrl(deviceIdentifier, deviceType, searchByOption);
        GenericHttpRequest request = new GenericHttpRequest(
            GenericHttpMethod.GET,
            apiUrl,
            getHeaders(token)
        );
        final JSONObject response = executeRequest(request);
        return response.toString();
    }

    public boolean testConnection(DeviceType deviceType, SearchByFieldOptions searchByOption,
        String token) throws JamfProAPIException {
        // "1" is used as the lookup value. A request that gets past authentication but finds no
        // such device returns 404, which counts below as a working connection.
        String apiUrl = getJamfProClassicApiUrl("1", deviceType, searchByOption);
        GenericHttpRequest request = new GenericHttpRequest(
            GenericHttpMethod.GET,
            apiUrl,
            getHeaders(token)
        );

        try {
            JSONObject response = executeRequest(request);
            // json-simple parses a literal "null" body to null, and that case reports failure
            // without throwing.
            if (null == response) {
                return false;
            }
            return true;
        } catch (final JamfProAPIException e) {
            // For the test connection we expect that a non-existing device will produce a 404 response.
            if (HttpURLConnection.HTTP_NOT_FOUND == e.getStatusCode()) {
                return true;
            }
            throw e;
        }
    }


    /**
     * Returns a Basic Credentials authorization header value for provided credentials
     *
     * @return a basic authentication header value
     */
    private String getBasicCredentials() {
        // Example: clientId "abc" and secret "xyz" give "abc:xyz", which is sent as "Basic
        // YWJjOnh5eg==".
        String raw = clientId + ":" + clientSecret;
        String encoding = Base64.getEncoder()
            .encodeToString(raw.getBytes(StandardCharsets.UTF_8));
        return "Basic " + encoding;
    }

    /**
     * Generate request headers
     *
     * @return httpheaders
     */
    private GenericHttpHeaders getHeaders(String token) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        headerMap.put("Authorization", "Bearer " + token);
        return new GenericHttpHeaders(headerMap);
    }

    /**
     * Generates the URL for retrieving device details from Jamf
     *
     * @param deviceIdentifier the device identifier value for searching
     * @param deviceType       the Jamf device type (computer, mobile, device)
     * @return an API URL
     */
    private String getJamfProClassicApiUrl(String deviceIdentifier, DeviceType deviceType,
        SearchByFieldOptions searchByOption) throws JamfProAPIException {
        // deviceIdentifier is percent-encoded as a single path segment before it is appended.
        String encodedIdentifier;
        try {
            encodedIdentifier = URLEncoder.encode(deviceIdentifier, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new JamfProAPIException(e.getMessage(), e);
        }
        String file = "/JSSResource/" + deviceType.getApiValue() + "/" + searchByOption.getApiValue() + "/"
            + encodedIdentifier;
        return getUrl(file);
    }

    /**
     * Handles the Jamf Pro host and returns the full API request URL
     *
     * @param file a non-url encoded file string
     * @return the fully formed URL
     * @throws JamfProAPIException error parsing url
     */
    private String getUrl(String file) throws JamfProAPIException {
        try {
            URI uri = new URI("https://" + apiHost);
            String host = uri.getHost();
            int port = uri.getPort();

            // Create the URL object
            URL url = new URL("https", host, port, file);
            return url.toString();

        } catch (URISyntaxException | MalformedURLException e) {
            throw new JamfProAPIException(e.getMessage(), e);
        }
    }

    /**
     * Handles making the requests to the Jamf Pro API and any associated errors
     *
     * @param request The generic HTTP request
     * @return A JSONObject containing the response from the Jamf Pro API
     * @throws JamfProAPIException an error occurred making the connection to or from the Jamf Pro API
     */
    private JSONObject executeRequest(GenericHttpRequest request) throws JamfProAPIException {
        GenericHttpResponse response;
        int statusCode;
        try {
            response = httpService.execute(request);
            statusCode = response.getStatusCode();
        } catch (final HttpServiceException e) {
            throw new JamfProAPIException("Unable to execute request", e);
        }
        // Logged before the error check so that failing status codes are recorded too.
        logger.log(LoggerMessage.HTTP_RESPONSE_CODE, statusCode);

        // analyze the response for HTTP errors
        checkForHttpErrors(statusCode);

        // parse the response body into a JSON object
        try {
            JSONParser parser = new JSONParser();
            // Reached only for a status below 300. The cast below assumes the body is a JSON
            // object.
            Object obj = parser.parse(response.getBody().getContent());
            JSONObject json = (JSONObject) obj;
            return json;
        } catch (final ParseException e) {
            throw new JamfProAPIException("Unable to read response", e);
        }
    }

    private void checkForHttpErrors(int statusCode) throws JamfProAPIException {
        // Every status from 300 up throws, redirects included. The code travels in the exception
        // so callers can tell a 404 apart.
        if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            switch (statusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new JamfProAPIException(
                    "Bad request. Verify the syntax of the request specifically the body.", statusCode);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new JamfProAPIException(
                    "Authentication failed. Verify the credentials being used for the request.", statusCode);
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new JamfProAPIException(
                    "Invalid permissions. Verify the account being used has the proper permissions for the object/resource " +
                        "you are trying to access.", statusCode);
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new JamfProAPIException(
                    "Object/resource not found. Verify the URL path is correct.", statusCode);
            case HttpURLConnection.HTTP_CONFLICT:
                throw new JamfProAPIException("Conflict", statusCode);
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                throw new JamfProAPIException(
                    "Internal server error. Retry the request or contact Jamf support if the error is persistent.",
                    statusCode);
            default:
                throw new JamfProAPIException("An error occurred while making an API call to Jamf Pro.",
                    statusCode);
            }
        }
    }

    /**
     * POSTs with Basic credentials and no body, then maps the JSON response onto TokenResponse.
     */
    public TokenResponse getAccessToken() throws JamfProAPIException, JsonProcessingException {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        headerMap.put("Authorization", getBasicCredentials());
        GenericHttpHeaders headers = new GenericHttpHeaders(headerMap);

        String apiUrl = getUrl("/api/v1/auth/token");
        GenericHttpRequest request = new GenericHttpRequest(
            GenericHttpMethod.POST,
            apiUrl,
            headers
        );
        // The parsed object is turned back into a string only so the shared ObjectMapper can bind
        // it.
        String response = executeRequest(request).toString();
        return ObjectMapperUtil.getObjectMapper().readValue(response, TokenResponse.class);
    }
}

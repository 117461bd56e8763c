package com.rsa.securid.authentication;

import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.Call;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.MediaType;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.OkHttpClient;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.Request;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.RequestBody;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends the JSON requests of the authentication API over OkHttp and reads the JSON responses.
 */
public class ApiClient {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String basePath = "https://localhost/mfa/v1_1";
    private Map<String, String> defaultHeaderMap = new LinkedHashMap<String, String>();

    private OkHttpClient httpClient;
    private JSON json;

    public ApiClient() {
        httpClient = new OkHttpClient();
        json = new JSON();
    }

    /**
     * Set base path
     *
     * @param basePath Base path of the URL (e.g https://host:5555/mfa/v1_1)
     * @return An instance of ApiClient
     */
    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public JSON getJSON() {
        return json;
    }

    /**
     * Add a default header sent with every request.
     *
     * @param key The header's key
     * @param value The header's value
     * @return ApiClient
     */
    public ApiClient addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
        return this;
    }

    /**
     * Sets the connect timeout (in milliseconds). A value of 0 means no timeout.
     *
     * @param connectionTimeout connection timeout in milliseconds
     * @return Api client
     */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        httpClient.setConnectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Sets the read timeout (in milliseconds). A value of 0 means no timeout.
     *
     * @param readTimeout read timeout in milliseconds
     * @return Api client
     */
    public ApiClient setReadTimeout(int readTimeout) {
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Build an HTTP call with the given path, method and JSON body.
     *
     * @param path The sub-path of the HTTP URL
     * @param method The request method, e.g. "POST"
     * @param body The request body object, serialized as JSON
     * @return The HTTP call
     */
    public Call buildCall(String path, String method, Object body) {
        Request.Builder reqBuilder = new Request.Builder().url(basePath + path);
        for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
            reqBuilder.header(header.getKey(), header.getValue());
        }
        RequestBody reqBody = body == null ? null : RequestBody.create(JSON_MEDIA_TYPE, json.serialize(body));
        return httpClient.newCall(reqBuilder.method(method, reqBody).build());
    }

    /**
     * Execute the call and deserialize the response body of a successful (2xx) response.
     *
     * @param <T> Type
     * @param call The call to execute
     * @param returnType The return type
     * @return The deserialized response body
     * @throws ApiException If the call fails or the response is not successful
     */
    public <T> T execute(Call call, Type returnType) throws ApiException {
        try {
            Response response = call.execute();
            String respBody = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                throw new ApiException(response.code() + " " + response.message() + ": " + respBody, response.code());
            }
            return json.deserialize(respBody, returnType);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}

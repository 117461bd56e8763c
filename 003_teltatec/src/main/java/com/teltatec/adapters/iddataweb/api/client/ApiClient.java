/*
 * Gives concrete API clients a shared way to send a request and turn the reply into a body string,
 * or into an ApiException that carries a logger code. tryExecute sends the request,
 * retrieveResponseBody checks the status and reads the body, and doRequest runs the two in that
 * order. For non-200 replies, an optional extractor can copy the API's own error code and
 * description onto the exception. Bodies of 200 replies are always scanned for an embedded API
 * error.
 */
package com.teltatec.adapters.iddataweb.api.client;

import com.teltatec.adapters.iddataweb.api.error.ErrorExtractor;
import com.teltatec.adapters.iddataweb.api.error.IdwApiErrorExtractor;
import com.teltatec.adapters.iddataweb.exception.ApiException;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.HttpEntity;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.HttpStatus;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.ParseException;
import com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.http.io.entity.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static com.teltatec.adapters.iddataweb.adapter.support.Error.BAD_RESPONSE_FROM_API;
import static com.teltatec.adapters.iddataweb.adapter.support.Error.CANT_CONNECT_TO_API;
import static com.teltatec.adapters.iddataweb.adapter.support.Error.CANT_READ_RESPONSE_FROM_API;
import static com.teltatec.adapters.iddataweb.adapter.support.Error.ERROR_RESPONSE_FROM_API;

abstract class ApiClient {

    private CloseableHttpClient closeableHttpClient;
    /**
     * Stays null unless setErrorExtractor is called; without it, the bodies of non-200 replies are
     * not read.
     */
    private ErrorExtractor errorExtractor;

    ApiClient(final CloseableHttpClient closeableHttpClient) {
        this.closeableHttpClient = closeableHttpClient;
    }

    /**
     * Only IOException is wrapped, into an ApiException with the CANT_CONNECT_TO_API logger code.
     * An HTTP error status still returns normally here and is handled by retrieveResponseBody.
     */
    CloseableHttpResponse tryExecute(final HttpUriRequest httpUriRequest) throws ApiException {
        try {
            return closeableHttpClient.execute(httpUriRequest);
        } catch (final IOException e) {
            final ApiException apiException = new ApiException(CANT_CONNECT_TO_API.getExceptionMessage(), e);
            apiException.setErrorCode(CANT_CONNECT_TO_API.getLoggerCode());
            throw apiException;
        }
    }

    String retrieveResponseBody(final CloseableHttpResponse closeableHttpResponse) throws ApiException {
        final HttpEntity httpEntity = closeableHttpResponse.getEntity();
        final int statusCode = closeableHttpResponse.getCode();
        final String reasonPhrase = closeableHttpResponse.getReasonPhrase();

        // Every non-200 reply ends in an ApiException; for example 404 Not Found gives "... the
        // service returned 404 Not Found." with logger code "004".
        if (statusCode != HttpStatus.SC_OK) {
            final String errorMessage = String.format(BAD_RESPONSE_FROM_API.getExceptionMessage(), statusCode, reasonPhrase);
            final ApiException apiException = new ApiException(errorMessage);
            apiException.setErrorCode(BAD_RESPONSE_FROM_API.getLoggerCode());
            apiException.setStatusCode(statusCode);
            apiException.setReasonPhrase(reasonPhrase);
            // The reply's error details are only extras, so a read or parse failure is ignored and
            // the exception is still thrown with its status and reason.
            if (errorExtractor != null) {
                try {
                    final String responseBody = EntityUtils.toString(httpEntity, StandardCharsets.UTF_8.name());
                    if (StringUtils.isNotBlank(responseBody)) {
                        final String errorCode = errorExtractor.extractErrorCode(responseBody);
                        if (StringUtils.isNotBlank(errorCode)) {
                            apiException.setApiErrorCode(errorCode);
                        }
                        final String errorDescription = errorExtractor.extractErrorDescription(responseBody);
                        if (StringUtils.isNotBlank(errorDescription)) {
                            apiException.setApiErrorDescription(errorDescription);
                        }
                    }
                } catch (final IOException | ParseException e) {
                    // don't extract error
                } finally {
                    // Consumes the entity so the connection can be reused even when extraction
                    // fails.
                    EntityUtils.consumeQuietly(httpEntity);
                }
            }
            throw apiException;
        }
        final String responseBody;
        try {
            responseBody = EntityUtils.toString(httpEntity, StandardCharsets.UTF_8.name());
            // A 200 reply can still carry an API error in its JSON, so it is checked before the
            // body is returned.
            checkForApiErrors(responseBody);
        } catch (final IOException | ParseException e) {
            final ApiException apiException = new ApiException(CANT_READ_RESPONSE_FROM_API.getExceptionMessage(), e);
            apiException.setErrorCode(CANT_READ_RESPONSE_FROM_API.getLoggerCode());
            throw apiException;
        } finally {
            EntityUtils.consumeQuietly(httpEntity);
        }
        return responseBody;
    }

    /**
     * Unlike the connection test, which reads the raw response itself, this returns the body
     * string only for a 200 reply with no embedded API error.
     */
    String doRequest(final HttpUriRequest httpUriRequest) throws ApiException {
        final CloseableHttpResponse closeableHttpResponse = tryExecute(httpUriRequest);
        return retrieveResponseBody(closeableHttpResponse);
    }

    void setErrorExtractor(final ErrorExtractor errorExtractor) {
        this.errorExtractor = errorExtractor;
    }

    /**
     * Throws only when both the code and the description are non-blank. The thrown exception
     * carries the BAD_RESPONSE_FROM_API logger code together with the API's own code and
     * description, which callers such as the connection test read back.
     */
    private void checkForApiErrors(final String json) throws ApiException {
        final String errorCode = IdwApiErrorExtractor.getInstance().extractErrorCode(json);
        final String errorDescription = IdwApiErrorExtractor.getInstance().extractErrorDescription(json);
        if (StringUtils.isNotBlank(errorCode) && StringUtils.isNotBlank(errorDescription)) {
            final String errorMessage = String.format(ERROR_RESPONSE_FROM_API.getExceptionMessage(), errorCode, errorDescription);
            final ApiException apiException = new ApiException(errorMessage);
            apiException.setErrorCode(BAD_RESPONSE_FROM_API.getLoggerCode());
            apiException.setApiErrorCode(errorCode);
            apiException.setApiErrorDescription(errorDescription);
            throw apiException;
        }
    }
}

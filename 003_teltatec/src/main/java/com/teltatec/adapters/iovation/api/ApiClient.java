/*
 * Provides shared request-and-response handling for API clients. tryExecute sends a request
 * through the supplied CloseableHttpClient. retrieveResponseBody turns the response into either a
 * UTF-8 body string or an ApiException, and doRequest chains the two. Each failure carries an
 * error code from the Error enum. For non-200 responses the class can also pull an API-provided
 * message out of the error body, using the JSON pointer that a subclass sets through
 * setErrorMessageJsonPointer.
 */
package com.teltatec.adapters.iovation.api;

import com.teltatec.adapters.iovation.exception.ApiException;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iovation.shade.org.apache.http.HttpEntity;
import com.teltatec.adapters.iovation.shade.org.apache.http.HttpStatus;
import com.teltatec.adapters.iovation.shade.org.apache.http.StatusLine;
import com.teltatec.adapters.iovation.shade.org.apache.http.client.methods.CloseableHttpResponse;
import com.teltatec.adapters.iovation.shade.org.apache.http.client.methods.HttpUriRequest;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.iovation.shade.org.apache.http.util.EntityUtils;
import com.teltatec.adapters.iovation.util.JsonPointerEvaluator;
import com.teltatec.adapters.iovation.util.ObjectMapperUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An API client to call API endpoints and handle their responses.
 *
 */
abstract class ApiClient {

  private CloseableHttpClient closeableHttpClient;
  /**
   * JSON pointer into an error response body. When it is null or blank, retrieveResponseBody skips
   * extracting an API message.
   */
  private String errorMessageJsonPointer;

  ApiClient(CloseableHttpClient closeableHttpClient) {
    this.closeableHttpClient = closeableHttpClient;
  }

  /**
   * Package-visible so subclasses can run a request and inspect the raw response themselves. Any
   * IOException, such as a refused connection or a socket timeout, becomes an ApiException coded
   * CANT_CONNECT_TO_API that keeps the cause.
   */
  CloseableHttpResponse tryExecute(HttpUriRequest httpUriRequest) throws ApiException {

    try {
      return closeableHttpClient.execute(httpUriRequest);
    } catch (IOException e) {
      ApiException apiException = new ApiException(Error.CANT_CONNECT_TO_API.getExceptionMessage(), e);
      apiException.setErrorCode(Error.CANT_CONNECT_TO_API.getLoggerCode());
      throw apiException;
    }
  }

  private String retrieveResponseBody(CloseableHttpResponse closeableHttpResponse) throws ApiException {
    HttpEntity httpEntity = closeableHttpResponse.getEntity();
    StatusLine statusLine = closeableHttpResponse.getStatusLine();
    int statusCode = statusLine.getStatusCode();
    String reasonPhrase = statusLine.getReasonPhrase();
    // Only 200 counts as success. Any other status, including other 2xx codes such as 201 or 204,
    // is thrown as BAD_RESPONSE_FROM_API, with the status code and reason phrase filled into that
    // message format and also stored on the exception.
    if (statusCode != HttpStatus.SC_OK) {
      String errorMessage = String.format(Error.BAD_RESPONSE_FROM_API.getExceptionMessage(),
        statusCode,
        statusLine.getReasonPhrase());
      ApiException apiException = new ApiException(errorMessage);
      apiException.setErrorCode(Error.BAD_RESPONSE_FROM_API.getLoggerCode());
      apiException.setStatusCode(statusCode);
      apiException.setReasonPhrase(reasonPhrase);

      // The error body is read on a best-effort basis. If it cannot be read, the exception is
      // still thrown without an API message, and the entity is consumed either way so the
      // underlying stream is released.
      try {
        String responseBody = EntityUtils.toString(httpEntity, StandardCharsets.UTF_8.name());
        if (StringUtils.isNotBlank(errorMessageJsonPointer) &&
          StringUtils.isNotBlank(responseBody)) {
          JsonPointerEvaluator jsonPointerEvaluator = new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(),
            errorMessageJsonPointer);
          JsonNode result = jsonPointerEvaluator.evaluateJsonPointer(responseBody);
          // When the evaluator returns null, for example when the pointer target is absent from
          // the body, apiMessage stays unset. The exception is still thrown with its status
          // details.
          if (result != null) {
            String apiMessage = result.asText();
            apiException.setApiMessage(apiMessage);
          }
        }
      } catch (IOException e) {
        //do nothing if the response body cannot be read
      } finally {
        EntityUtils.consumeQuietly(httpEntity);
      }

      throw apiException;
    }

    try {
      // For a 200 response the whole body is decoded as UTF-8. A read failure becomes
      // CANT_READ_RESPONSE_FROM_API with the cause kept.
      return EntityUtils.toString(httpEntity, StandardCharsets.UTF_8.name());
    } catch (IOException e) {
      ApiException apiException = new ApiException(Error.CANT_READ_RESPONSE_FROM_API.getExceptionMessage(), e);
      apiException.setErrorCode(Error.CANT_READ_RESPONSE_FROM_API.getLoggerCode());
      throw apiException;
    } finally {
      EntityUtils.consumeQuietly(httpEntity);
    }
  }

  /**
   * Callers get either the body of a 200 response or an ApiException; the response object itself
   * is not handed back.
   */
  String doRequest(HttpUriRequest httpUriRequest) throws ApiException {
    CloseableHttpResponse closeableHttpResponse = tryExecute(httpUriRequest);
    return retrieveResponseBody(closeableHttpResponse);
  }

  void setErrorMessageJsonPointer(String errorMessageJsonPointer) {
    this.errorMessageJsonPointer = errorMessageJsonPointer;
  }
}

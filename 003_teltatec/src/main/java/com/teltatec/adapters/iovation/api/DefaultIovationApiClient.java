/*
 * Calls the fraud-check endpoint with HTTP Basic authentication and wraps the outcome. The private
 * constructor, reachable only through Builder.build, precomputes the Authorization header and the
 * full check URL. It also points the inherited error handling at the /message field of error
 * bodies. checkTransactionRisk serializes a request body, sends it through the inherited doRequest
 * and wraps a 200 body in CheckTransactionRiskResponse. testIovationConnection sends a fixed test
 * transaction and returns only the status line, leaving its meaning to the caller.
 */
package com.teltatec.adapters.iovation.api;

import com.teltatec.adapters.iovation.exception.ApiException;
import com.teltatec.adapters.iovation.exception.CheckTxnRiskRequestException;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.core.JsonProcessingException;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.adapters.iovation.shade.org.apache.commons.codec.binary.Base64;
import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iovation.shade.org.apache.commons.text.StringSubstitutor;
import com.teltatec.adapters.iovation.shade.org.apache.http.HttpEntity;
import com.teltatec.adapters.iovation.shade.org.apache.http.StatusLine;
import com.teltatec.adapters.iovation.shade.org.apache.http.client.methods.CloseableHttpResponse;
import com.teltatec.adapters.iovation.shade.org.apache.http.client.methods.HttpPost;
import com.teltatec.adapters.iovation.shade.org.apache.http.entity.ContentType;
import com.teltatec.adapters.iovation.shade.org.apache.http.entity.StringEntity;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.iovation.shade.org.apache.http.util.EntityUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The client to call iovation API endpoints and handle their responses.
 *
 */
public class DefaultIovationApiClient extends ApiClient implements IovationApiClient {

  /**
   * Handed to ApiClient in the constructor, so the top-level message field of a non-200 response
   * becomes the ApiException's API message.
   */
  private static final String ERROR_MESSAGE_JSON_POINTER = "/message";
  private static final String BASIC_AUTH_FORMAT = "%s:%s";
  private static final String BASIC_AUTH_HEADER_FORMAT = "Basic %s";
  private ObjectMapper objectMapper;
  private String iovationSubscriberId;
  private String iovationSubscriberAccount;
  private String iovationSubscriberPasscode;
  private String iovationIntegrationPoint;
  private String iovationApiBaseUrl;
  private String fraudCheckApiEndpoint;
  /**
   * Both are derived once in the constructor and reused by every request, so new credentials or a
   * new URL require building a new client.
   */
  private String basicAuthHeader;
  private String fraudCheckApiUrl;

  private DefaultIovationApiClient(Builder builder) {
    super(builder.closeableHttpClient);
    setErrorMessageJsonPointer(ERROR_MESSAGE_JSON_POINTER);

    objectMapper = builder.objectMapper;
    iovationSubscriberId = builder.iovationSubscriberId;
    iovationSubscriberAccount = builder.iovationSubscriberAccount;
    iovationSubscriberPasscode = builder.iovationSubscriberPasscode;
    iovationIntegrationPoint = builder.iovationIntegrationPoint;
    iovationApiBaseUrl = builder.iovationApiBaseUrl;
    fraudCheckApiEndpoint = builder.fraudCheckApiEndpoint;

    // The username joins subscriber ID and account with '/', and ':' plus the passcode follow. For
    // example, 123, acct and pw give 123/acct:pw, which Base64-encodes to MTIzL2FjY3Q6cHc= and
    // yields the header value Basic MTIzL2FjY3Q6cHc=.
    String userName = iovationSubscriberId + "/" + iovationSubscriberAccount;
    String basicAuth = String.format(BASIC_AUTH_FORMAT, userName, iovationSubscriberPasscode);
    String encodedBasicAuth = Base64.encodeBase64String(basicAuth.getBytes());
    basicAuthHeader = String.format(BASIC_AUTH_HEADER_FORMAT, encodedBasicAuth);

    //only if the URI path contains a variable, otherwise does not replace anything.
    Map<String, String> valuesMap = Collections.singletonMap("subscriberId", iovationSubscriberId);
    StringSubstitutor stringSubstitutor = new StringSubstitutor(valuesMap);
    // StringSubstitutor replaces ${subscriberId} and leaves any other ${...} name untouched. With
    // ID 123, the default endpoint becomes the base URL followed directly by
    // /fraud/v1/subs/123/checks. No separator is inserted between the two parts.
    fraudCheckApiUrl = iovationApiBaseUrl + stringSubstitutor.replace(fraudCheckApiEndpoint);
  }

  @Override
  public CheckTransactionRiskResponse checkTransactionRisk(String accountCode, String blackbox, String statedIp,
                                                           Map<String, Object> transactionInsight)
    throws CheckTxnRiskRequestException, ApiException {

    // Each call builds a fresh POST from the precomputed header and URL, so the client keeps no
    // per-request state between calls.
    HttpPost httpPost = new HttpPost(fraudCheckApiUrl);
    httpPost.setHeader("Authorization", basicAuthHeader);
    httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

    // The configured integration point fills the body's type field.
    CheckTransactionRiskRequestBody requestBodyPojo =
      new CheckTransactionRiskRequestBody(accountCode, blackbox, statedIp, transactionInsight,
        iovationIntegrationPoint);

    try {
      String requestBodyJson = objectMapper.writeValueAsString(requestBodyPojo);
      StringEntity requestBodyEntity = new StringEntity(requestBodyJson, ContentType.APPLICATION_JSON);
      httpPost.setEntity(requestBodyEntity);
      // doRequest throws ApiException for connection failures and non-200 statuses, so only a 200
      // body reaches CheckTransactionRiskResponse. Its values are not checked here.
      String json = doRequest(httpPost);
      return new CheckTransactionRiskResponse(json);
    } catch (JsonProcessingException e) {
      throw new CheckTxnRiskRequestException(Error.CANT_PARSE_API_REQUEST_DATA.getExceptionMessage(),
        Error.CANT_PARSE_API_REQUEST_DATA.getLoggerCode(), e);
    }
  }

  @Override
  public StatusLine testIovationConnection() throws ApiException, CheckTxnRiskRequestException {

    HttpPost httpPost = new HttpPost(fraudCheckApiUrl);
    httpPost.setHeader("Authorization", basicAuthHeader);
    httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

    // Fixed placeholder transaction: the account code pfTest, an empty blackbox, a loopback stated
    // IP and no transaction insight. The caller reads only the response status.
    String accountCode = "pfTest";
    String blackbox = "";
    String statedIp = "127.0.0.1";
    Map<String, Object> transactionInsight = Collections.emptyMap();

    CheckTransactionRiskRequestBody requestBodyPojo =
      new CheckTransactionRiskRequestBody(accountCode, blackbox, statedIp, transactionInsight,
        iovationIntegrationPoint);

    try {
      String requestBodyJson = objectMapper.writeValueAsString(requestBodyPojo);
      StringEntity requestBodyEntity = new StringEntity(requestBodyJson, ContentType.APPLICATION_JSON);
      httpPost.setEntity(requestBodyEntity);
      // tryExecute is used instead of doRequest so that a non-200 status is returned to the caller
      // rather than thrown. The entity is consumed because the body is not needed.
      CloseableHttpResponse closeableHttpResponse = tryExecute(httpPost);
      HttpEntity httpEntity = closeableHttpResponse.getEntity();
      EntityUtils.consumeQuietly(httpEntity);
      return closeableHttpResponse.getStatusLine();
    } catch (JsonProcessingException e) {
      throw new CheckTxnRiskRequestException(Error.CANT_PARSE_API_REQUEST_DATA.getExceptionMessage(),
        Error.CANT_PARSE_API_REQUEST_DATA.getLoggerCode(), e);
    }
  }

  /**
   * Collects settings through chainable setters that can be called in any order; validation
   * happens only in build.
   */
  public static class Builder {
    private CloseableHttpClient closeableHttpClient;
    private ObjectMapper objectMapper;
    private String iovationSubscriberId;
    private String iovationSubscriberAccount;
    private String iovationSubscriberPasscode;
    private String iovationIntegrationPoint;
    private String iovationApiBaseUrl;
    private String fraudCheckApiEndpoint;

    public Builder setCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
      this.closeableHttpClient = closeableHttpClient;
      return this;
    }

    public Builder setObjectMapper(ObjectMapper objectMapper) {
      this.objectMapper = objectMapper;
      return this;
    }

    public Builder setIovationSubscriberId(String iovationSubscriberId) {
      this.iovationSubscriberId = iovationSubscriberId;
      return this;
    }

    public Builder setIovationSubscriberAccount(String iovationSubscriberAccount) {
      this.iovationSubscriberAccount = iovationSubscriberAccount;
      return this;
    }

    public Builder setIovationSubscriberPasscode(String iovationSubscriberPasscode) {
      this.iovationSubscriberPasscode = iovationSubscriberPasscode;
      return this;
    }

    public Builder setIovationIntegrationPoint(String iovationIntegrationPoint) {
      this.iovationIntegrationPoint = iovationIntegrationPoint;
      return this;
    }

    public Builder setIovationApiBaseUrl(String iovationApiBaseUrl) {
      this.iovationApiBaseUrl = iovationApiBaseUrl;
      return this;
    }

    public Builder setFraudCheckApiEndpoint(String fraudCheckApiEndpoint) {
      this.fraudCheckApiEndpoint = fraudCheckApiEndpoint;
      return this;
    }

    public DefaultIovationApiClient build() {
      // Rejects a null object mapper or HTTP client, and any string setting that is null, empty or
      // whitespace-only, with an IllegalArgumentException that carries no message.
      if (objectMapper == null ||
        closeableHttpClient == null ||
        StringUtils.isBlank(iovationSubscriberId) ||
        StringUtils.isBlank(iovationSubscriberAccount) ||
        StringUtils.isBlank(iovationSubscriberPasscode) ||
        StringUtils.isBlank(iovationIntegrationPoint) ||
        StringUtils.isBlank(iovationApiBaseUrl) ||
        StringUtils.isBlank(fraudCheckApiEndpoint)) {
        throw new IllegalArgumentException();
      }

      return new DefaultIovationApiClient(this);
    }
  }
}

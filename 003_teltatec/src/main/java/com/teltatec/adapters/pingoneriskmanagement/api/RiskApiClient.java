package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.ObjectMappers;
import com.teltatec.adapters.pingoneriskmanagement.RiskPolicySetsResponseHandler;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationRequest;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEventRequest;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEventResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskPolicySetsResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Executor;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.client5.http.fluent.Request;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.ContentType;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.HttpHeaders;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.hc.core5.http.io.HttpClientResponseHandler;

import java.io.IOException;

/**
 * Client for invoking requests on API
 */
public class RiskApiClient {

	// endpoints
	public static final String RISK_EVALUATIONS_ENDPOINT = "/riskEvaluations";
	public static final String RISK_POLICY_SETS_ENDPOINT = "/riskPolicySets";

	// templates
	private static final String RISK_EVALUATIONS_ENDPOINT_TEMPLATE = "%s/v1/environments/%s/riskEvaluations";
	private static final String RISK_POLICY_SETS_ENDPOINT_TEMPLATE = "%s/v1/environments/%s/riskPolicySets";

	// headers
	private static final String BEARER_TOKEN_FORMAT = "Bearer %s";

	// paths
	private static final String EVENT_PATH = "%s/event";

	/**
	 * Every call sends the given token as a Bearer Authorization header.
	 */
	private Executor executor;

	// urls
	private String riskEvaluationsUrl;
	private String riskPolicySetsUrl;

	/**
	 * CTOR
	 * 
	 * @param apiPath ex. https://api.pingone.com/
	 * @param envId   environment identifier
	 */
	public RiskApiClient(Executor executor, String apiPath, String envId) {
		this.executor = executor;
		// apiPath and envId are inserted verbatim: apiPath "A" and envId "E" give
		// "A/v1/environments/E/riskEvaluations"; a trailing slash on apiPath is kept.
		this.riskEvaluationsUrl = String.format(RISK_EVALUATIONS_ENDPOINT_TEMPLATE, apiPath, envId);
		this.riskPolicySetsUrl = String.format(RISK_POLICY_SETS_ENDPOINT_TEMPLATE, apiPath, envId);
	}

	/**
	 * Post request body to api
	 * 
	 * @param request     request body
	 * @param accessToken
	 * @return response object
	 * @throws IOException          unable to build request entity
	 * @throws ApiResponseException unable to parse response into a Response object
	 */
	public RiskEvaluationResponse postRiskEvent(RiskEvaluationRequest request, String accessToken)
			throws IOException, ApiResponseException {

		// Produces "Bearer <token>"; the token is used as given, so it must still be valid when
		// passed in.
		String authHeader = String.format(BEARER_TOKEN_FORMAT, accessToken);
		// Serialized before the request is built, so a serialization failure throws before
		// anything is sent.
		String bodyString = ObjectMappers.getDefault().writeValueAsString(request);

		// A new handler per call; status 300 and up becomes an ApiResponseException, carrying a
		// StandardApiErrorResponse when the body is not blank.
		HttpClientResponseHandler<RiskEvaluationResponse> responseHandler = new RiskEvaluationResponseHandler();

		return executor
				.execute(Request
						.post(riskEvaluationsUrl)
						.setHeader(HttpHeaders.AUTHORIZATION, authHeader)
						.bodyString(bodyString, ContentType.APPLICATION_JSON))
				.handleResponse(responseHandler);
	}

	/**
	 * Get risk evaluation by riskEvaluationId
	 * 
	 * @param riskEvaluationId
	 * @param accessToken
	 * @return response object
	 * @throws IOException          unable to build request entity
	 * @throws ApiResponseException unable to parse response into a Response object
	 */
	public RiskEvaluationResponse getRiskEvaluation(String riskEvaluationId, String accessToken)
			throws IOException, ApiResponseException {

		String authHeader = String.format(BEARER_TOKEN_FORMAT, accessToken);

		HttpClientResponseHandler<RiskEvaluationResponse> responseHandler = new RiskEvaluationResponseHandler();

		// Fetches one evaluation at riskEvaluationsUrl + "/" + riskEvaluationId.
		return executor
				.execute(Request
						.get(riskEvaluationsUrl + "/" + riskEvaluationId)
						.setHeader(HttpHeaders.AUTHORIZATION, authHeader))
				.handleResponse(responseHandler);
	}

	/**
	 * Update request body by riskEvaluationId.
	 * 
	 * @param request          event request body
	 * @param riskEvaluationId riskEvaluationId
	 * @param accessToken
	 * @return response object
	 * @throws IOException          unable to build request entity
	 * @throws ApiResponseException unable to parse response into a Response object
	 */
	public RiskEventResponse putRiskEvent(RiskEventRequest request, String riskEvaluationId, String accessToken)
			throws IOException, ApiResponseException {

		String authHeader = String.format(BEARER_TOKEN_FORMAT, accessToken);
		String bodyString = ObjectMappers.getDefault().writeValueAsString(request);

		HttpClientResponseHandler<RiskEventResponse> responseHandler = new RiskEventResponseHandler();

		// For id "r1" this targets ".../riskEvaluations/r1/event".
		return executor
				.execute(Request
						.put(riskEvaluationsUrl
								+ "/"
								+ String.format(EVENT_PATH, riskEvaluationId))
						.setHeader(HttpHeaders.AUTHORIZATION, authHeader)
						.bodyString(bodyString, ContentType.APPLICATION_JSON))
				.handleResponse(responseHandler);
	}

	/**
	 * Get riskPolicySets
	 * 
	 * @param accessToken
	 * @return response object
	 * @throws IOException          unable to build request entity
	 * @throws ApiResponseException unable to parse response into a Response object
	 */
	public RiskPolicySetsResponse getRiskPolicySets(String accessToken) throws IOException, ApiResponseException {

		String authHeader = String.format(BEARER_TOKEN_FORMAT, accessToken);

		// This handler comes from the parent package, unlike the other two.
		HttpClientResponseHandler<RiskPolicySetsResponse> responseHandler = new RiskPolicySetsResponseHandler();

		// The policy-set request takes no query parameters.
		return executor
				.execute(Request
						.get(riskPolicySetsUrl)
						.setHeader(HttpHeaders.AUTHORIZATION, authHeader))
				.handleResponse(responseHandler);
	}
}

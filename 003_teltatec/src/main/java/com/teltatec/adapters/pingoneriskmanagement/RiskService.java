/*
 * Runs the adapter's three calls against the risk API: submitting an event for evaluation,
 * reporting the completion status of an earlier evaluation, and listing risk policy sets by id and
 * name. Every call first obtains a token from TokenServiceWrapper outside the try block, so a
 * TokenServiceException reaches the caller unwrapped. API and I/O failures are rethrown as
 * RiskServiceException with a message specific to the operation. When the API returned a standard
 * error body, its id, code and message are copied onto the exception along with the HTTP status.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.ApiResponseException;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskApiClient;
import com.teltatec.adapters.pingoneriskmanagement.api.RiskServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.TokenServiceException;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Event;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationRequest;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEventRequest;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskPolicySet;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskPolicySetsResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.StandardApiErrorResponse;
import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiskService {

  private static final String RISK_EVALUATION_ERROR = "There was an error during risk evaluation.";
  private static final String RISK_FEEDBACK_ERROR = "There was an error during risk feedback.";
  private static final String RISK_POLICY_SETS_ERROR = "There was an error retrieving risk policies.";

  private final TokenServiceWrapper tokenServiceWrapper;
  private final RiskApiClient riskApiClient;
  /**
   * Passed to ApiResponseMapper on every evaluation to pick attributes out of the response JSON.
   */
  private final Map<String, String> apiResponseMappings;
  /**
   * May be blank, in which case evaluation requests carry no policy set.
   */
  private final String riskPolicySetId;

  public RiskService(TokenServiceWrapper tokenServiceWrapper,
      RiskApiClient riskApiClient, Map<String, String> apiResponseMappings, String riskPolicySetId) {
    this.tokenServiceWrapper = tokenServiceWrapper;
    this.riskApiClient = riskApiClient;
    this.apiResponseMappings = apiResponseMappings;
    this.riskPolicySetId = riskPolicySetId;
  }

  public RiskEvaluation evaluateRisk(RiskEvent riskEvent)
      throws RiskServiceException, TokenServiceException {

    RiskEvaluationRequest riskEvaluationRequest =
        RiskEvaluationTranslator.translateToRequest(riskEvent);

    // Null or blank ids are skipped, so the request is sent without a policy set.
    if (StringUtils.isNotBlank(riskPolicySetId)) {
      riskEvaluationRequest.setRiskPolicySet(new RiskPolicySet(riskPolicySetId));
    }

    String token = tokenServiceWrapper.getToken();

    try {
      RiskEvaluationResponse riskEvaluationResponse = riskApiClient.postRiskEvent(
          riskEvaluationRequest, token);
      return RiskEvaluationTranslator.translateFromResponse(
          riskEvaluationResponse, apiResponseMappings);
    } catch (ApiResponseException e) {
      // The cast relies on the error body having been read as StandardApiErrorResponse. A null
      // body means none was available, and then only the message and cause are kept.
      StandardApiErrorResponse standardApiErrorResponse =
          (StandardApiErrorResponse) e.getErrorResponse();
      if (standardApiErrorResponse != null) {
        throw new RiskServiceException.Builder()
            .setMessage(RISK_EVALUATION_ERROR)
            .setCause(e)
            .setStatusCode(e.getStatusCode())
            .setApiErrorId(standardApiErrorResponse.getId())
            .setApiErrorCode(standardApiErrorResponse.getCode())
            .setApiErrorMessage(standardApiErrorResponse.getMessage())
            .build();

      } else {
        // Reached when the exception carries no error body; the HTTP status then stays reachable
        // only through the cause.
        throw new RiskServiceException(RISK_EVALUATION_ERROR, e);
      }
    } catch (IOException e) {
      throw new RiskServiceException(RISK_EVALUATION_ERROR, e);
    }
  }

  /**
   * Reads the stored evaluation back, sets the new completion status on its event and puts that
   * event back under the same id. Every other field of the event is sent as the API returned it.
   * The two API calls run in that order with the same token.
   */
  public void feedbackRisk(String riskEvaluationId, CompletionStatus completionStatus)
      throws RiskServiceException, TokenServiceException {

    String token = tokenServiceWrapper.getToken();

    try {
      RiskEvaluationResponse riskEvaluationResponse = riskApiClient.getRiskEvaluation(
          riskEvaluationId, token);
      Event event = riskEvaluationResponse.getEvent();
      event.setCompletionStatus(completionStatus.name());
      RiskEventRequest riskEventRequest = new RiskEventRequest(event);
      riskApiClient.putRiskEvent(riskEventRequest, riskEvaluationId, token);

    } catch (ApiResponseException e) {
      StandardApiErrorResponse standardApiErrorResponse =
          (StandardApiErrorResponse) e.getErrorResponse();
      if (standardApiErrorResponse != null) {
        throw new RiskServiceException.Builder()
            .setMessage(RISK_FEEDBACK_ERROR)
            .setCause(e)
            .setStatusCode(e.getStatusCode())
            .setApiErrorId(standardApiErrorResponse.getId())
            .setApiErrorCode(standardApiErrorResponse.getCode())
            .setApiErrorMessage(standardApiErrorResponse.getMessage())
            .build();

      } else {
        throw new RiskServiceException(RISK_FEEDBACK_ERROR, e);
      }
    } catch (IOException e) {
      throw new RiskServiceException(RISK_FEEDBACK_ERROR, e);
    }
  }

  public Map<String, String> getRiskPolicyNames()
      throws TokenServiceException, RiskServiceException {

    // Filled from the listing. It stays empty when the response holds no policy sets, and a
    // repeated id keeps the name of its last occurrence.
    Map<String, String> riskPolicySetNames = new HashMap<>();

    String token = tokenServiceWrapper.getToken();

    try {
      RiskPolicySetsResponse riskPolicySetsResponse = riskApiClient.getRiskPolicySets(token);

      List<RiskPolicySet> riskPolicySets = riskPolicySetsResponse.getEmbedded().getRiskPolicySets();

      if (riskPolicySets != null) {
        riskPolicySets.forEach(riskPolicySet -> {
          riskPolicySetNames.put(riskPolicySet.getId(), riskPolicySet.getName());
        });
      }

      return riskPolicySetNames;

    } catch (ApiResponseException e) {
      StandardApiErrorResponse standardApiErrorResponse =
          (StandardApiErrorResponse) e.getErrorResponse();
      if (standardApiErrorResponse != null) {
        throw new RiskServiceException.Builder()
            .setMessage(RISK_POLICY_SETS_ERROR)
            .setCause(e)
            .setStatusCode(e.getStatusCode())
            .setApiErrorId(standardApiErrorResponse.getId())
            .setApiErrorCode(standardApiErrorResponse.getCode())
            .setApiErrorMessage(standardApiErrorResponse.getMessage())
            .build();

      } else {
        throw new RiskServiceException(RISK_POLICY_SETS_ERROR, e);
      }
    } catch (IOException e) {
      throw new RiskServiceException(RISK_POLICY_SETS_ERROR, e);
    }
  }
}

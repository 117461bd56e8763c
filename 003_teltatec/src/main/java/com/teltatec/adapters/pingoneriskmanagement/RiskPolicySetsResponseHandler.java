/*
 * Parameterises ApiResponseHandler with RiskPolicySetsResponse as the success type and
 * StandardApiErrorResponse as the error type, the type that RiskService casts error responses to.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.ApiResponseHandler;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskPolicySetsResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.StandardApiErrorResponse;

public class RiskPolicySetsResponseHandler
    extends ApiResponseHandler<RiskPolicySetsResponse, StandardApiErrorResponse> {

  public RiskPolicySetsResponseHandler() {
    super(RiskPolicySetsResponse.class, StandardApiErrorResponse.class);
  }
}

/*
 * Ties the generic response handler to risk evaluation bodies; any status of 300 or above is read
 * as a standard API error.
 */
package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.StandardApiErrorResponse;

public class RiskEvaluationResponseHandler extends ApiResponseHandler<RiskEvaluationResponse, StandardApiErrorResponse> {

	/**
	 * CTOR
	 */
	public RiskEvaluationResponseHandler() {
		super(RiskEvaluationResponse.class, StandardApiErrorResponse.class);
	}
}

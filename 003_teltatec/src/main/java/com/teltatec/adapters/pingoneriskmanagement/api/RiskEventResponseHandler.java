/*
 * Ties the generic response handler to risk event bodies, reading any status of 300 or above as a
 * standard API error.
 */
package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEventResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.StandardApiErrorResponse;

public class RiskEventResponseHandler extends ApiResponseHandler<RiskEventResponse, StandardApiErrorResponse> {

	/**
	 * CTOR
	 */
	public RiskEventResponseHandler() {
		super(RiskEventResponse.class, StandardApiErrorResponse.class);
	}
}

/*
 * Parses token endpoint replies; error bodies become TokenErrorResponse, the type TokenService
 * casts the exception's error response to.
 */
package com.teltatec.adapters.pingoneriskmanagement.api;

import com.teltatec.adapters.pingoneriskmanagement.api.model.TokenErrorResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.TokenResponse;

public class TokenResponseHandler extends ApiResponseHandler<TokenResponse, TokenErrorResponse> {

	/**
	 * CTOR
	 */
	public TokenResponseHandler() {
		super(TokenResponse.class, TokenErrorResponse.class);
	}
}

package com.teltatec.adapters.pcv.azure;

import com.teltatec.sdk.password.PasswordValidationException;

/**
 * Turns a failed directory call into the exception the host shows for the credential check.
 */
public interface SaasErrorHandler {

	PasswordValidationException buildException(SaasServiceException e);

}

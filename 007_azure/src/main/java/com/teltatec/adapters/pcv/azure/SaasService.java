package com.teltatec.adapters.pcv.azure;

import java.util.Map;
import java.util.Set;

/**
 * The directory calls the validator makes for one credential check.
 */
public interface SaasService {

	String getAccessToken(String username, String password) throws SaasServiceException;

	Map<String, Object> getUserAttributes(String accessToken) throws SaasServiceException;

	Set<String> getGroupNames(String accessToken) throws SaasServiceException;

}

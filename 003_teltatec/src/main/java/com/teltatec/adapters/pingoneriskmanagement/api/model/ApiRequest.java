package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The common base for all P1RiskManagementAdapter API request.
 */
public interface ApiRequest {
}

package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The common base for any of the instances that can represent the different error conditions.
 */
public interface ApiErrorResponse {
}

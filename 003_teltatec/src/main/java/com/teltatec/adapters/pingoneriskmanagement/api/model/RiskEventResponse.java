package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The answer to an event update. Nothing in it is read.
 */
public class RiskEventResponse extends ApiResponse {
}

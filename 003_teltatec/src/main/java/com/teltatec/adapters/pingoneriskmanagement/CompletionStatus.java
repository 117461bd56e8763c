package com.teltatec.adapters.pingoneriskmanagement;

/**
 * The status of an authentication request with regard to PingOne Risk Management.
 */
public enum CompletionStatus {
    /**
     * Authentication failed.
     */
    FAILED,
    /**
     * Authentication is in progress.
     */
    IN_PROGRESS,
    /**
     * Authentication succeeded.
     */
    SUCCESS
}

/*
 * Contract for pulling an error code and an error description out of a response JSON string.
 */
package com.teltatec.adapters.iddataweb.api.error;

public interface ErrorExtractor {
    String extractErrorCode(String responseJson);

    String extractErrorDescription(String responseJson);
}

/*
 * Declares the client contract for the remote risk service. One call submits an account code,
 * blackbox, stated IP and transaction-insight map for a risk check. The other probes connectivity
 * and returns the HTTP status line.
 */
package com.teltatec.adapters.iovation.api;

import com.teltatec.adapters.iovation.exception.ApiException;
import com.teltatec.adapters.iovation.exception.CheckTxnRiskRequestException;
import com.teltatec.adapters.iovation.shade.org.apache.http.StatusLine;

import java.util.Map;

public interface IovationApiClient {
    CheckTransactionRiskResponse checkTransactionRisk(String accountCode,
                                                      String blackbox,
                                                      String statedIp,
                                                      Map<String, Object> transactionInsight
    ) throws ApiException, CheckTxnRiskRequestException;

    StatusLine testIovationConnection() throws ApiException, CheckTxnRiskRequestException;
}

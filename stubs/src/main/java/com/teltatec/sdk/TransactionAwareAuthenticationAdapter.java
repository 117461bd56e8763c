// Stand-in for the host SDK's callbacks fired when the whole SSO transaction has succeeded or failed.
package com.teltatec.sdk;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.util.log.AttributeMap;

public interface TransactionAwareAuthenticationAdapter {

    boolean isDeferAuthenticationSessionRegistration();

    void onTransactionComplete(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> authnIdentifiers,
                               AttributeMap policyResult);

    default void onTransactionFailure(HttpServletRequest req, HttpServletResponse resp,
                                      Map<String, Object> authnIdentifiers) {
    }
}

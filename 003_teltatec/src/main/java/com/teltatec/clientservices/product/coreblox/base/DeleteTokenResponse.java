/*
 * Reads the result of a delete call. Status 200 sets the deleted flag. Any other status parses the
 * body as a fault and throws it. If no fault can be read, the flag stays false.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.JSONFaultException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

public class DeleteTokenResponse {

    boolean isDeleted = false;

    public DeleteTokenResponse(GenericHttpResponse httpResponse) throws JSONFaultException {
        int statusCode = httpResponse.getStatusCode();
        if (statusCode == 200) {
            isDeleted = true;
        } else {
            String jsonString = httpResponse.getBody();
            JSONFaultException e = JSONFaultException.parse(jsonString);
            // A null result means the body held no readable fault, so construction succeeds and
            // getIsDeleted returns false.
            if (e != null) {
                throw e;
            }
        }
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }
}

/*
 * Single entry point that takes a GenericHttpRequest and returns its GenericHttpResponse, hiding
 * how the request is built and sent; errors come back as HttpServiceException.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

public interface HttpService {

    GenericHttpResponse execute(GenericHttpRequest request) throws HttpServiceException;

}

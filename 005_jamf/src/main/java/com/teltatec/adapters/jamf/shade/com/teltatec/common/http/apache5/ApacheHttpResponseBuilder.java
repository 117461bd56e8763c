/*
 * Reduces an HttpClient 5 response to its status code and body text. It serves as the handler
 * ApacheHttpClient passes to the client, so it runs while the response is still open.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http.apache5;

import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpBody;
import com.teltatec.adapters.jamf.shade.com.teltatec.common.http.GenericHttpResponse;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.ClassicHttpResponse;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.HttpEntity;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.ParseException;
import com.teltatec.adapters.jamf.shade.org.apache.hc.core5.http.io.entity.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Reads an HttpClient 5 response (status and body text) into a generic response; call it before the response is closed. */
public class ApacheHttpResponseBuilder {

  public GenericHttpResponse build(ClassicHttpResponse response) throws IOException, ParseException {
    HttpEntity entity = response.getEntity();
    // A response with no entity, such as a 204, gets an empty string, not null. The body is
    // decoded with the charset the entity declares, falling back to UTF-8 when it declares none.
    String content = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
    return new GenericHttpResponse(response.getCode(), new GenericHttpBody(content));
  }
}

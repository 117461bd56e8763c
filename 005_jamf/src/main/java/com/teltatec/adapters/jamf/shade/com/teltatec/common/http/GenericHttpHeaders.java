/*
 * The constructor copies the caller's map, or takes an empty map for null, and getHeaders hands
 * out a read-only view, so later changes to the caller's map and callers of the getter leave the
 * stored headers alone.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Request headers, one value per name. */
public class GenericHttpHeaders {

  private final Map<String, String> headers;

  public GenericHttpHeaders(Map<String, String> headers) {
    this.headers = headers == null ? Collections.emptyMap() : new HashMap<>(headers);
  }

  public Map<String, String> getHeaders() {
    return Collections.unmodifiableMap(headers);
  }
}

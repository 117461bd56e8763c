/*
 * Supplies the shared Jackson ObjectMapper that ApiResponseMapper uses to evaluate JSON Pointers.
 * It is configured once in a static initializer before any caller can obtain it.
 */
package com.teltatec.adapters.jamf.util;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.annotation.JsonInclude;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.DeserializationFeature;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.ObjectMapper;

/** ObjectMapper Utility. */
public class ObjectMappers {

  private static final ObjectMapper INSTANCE = new ObjectMapper();

  static {
    INSTANCE.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Ignores properties that no target type declares instead of failing deserialization.
    INSTANCE.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private ObjectMappers() {
  }

  /**
   * return the default ObjectMapper
   *
   * @return default ObjectMapper
   */
  public static ObjectMapper getDefault() {
    return INSTANCE;
  }
}

/*
 * Holds a single shared Jackson ObjectMapper, configured once in a static initializer to omit null
 * fields when writing and to ignore unknown JSON properties when reading; the private constructor
 * prevents instances.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.annotation.JsonInclude;
import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.databind.DeserializationFeature;
import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMappers {

  private static final ObjectMapper INSTANCE = new ObjectMapper();
  static {
    INSTANCE.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    INSTANCE.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private ObjectMappers() {}

  public static ObjectMapper getDefault() {
    return INSTANCE;
  }
}

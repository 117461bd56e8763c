/*
 * Holds one process-wide Jackson ObjectMapper that leaves null-valued properties out when
 * serializing. Unlike ObjectMappers, it keeps Jackson's default failure on unknown properties.
 */
package com.teltatec.adapters.jamf.util;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.annotation.JsonInclude;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil {

  private static ObjectMapper objectMapper = new ObjectMapper();

  static {
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
  }

  private ObjectMapperUtil() {
  }

  public static ObjectMapper getObjectMapper() {
    return objectMapper;
  }
}

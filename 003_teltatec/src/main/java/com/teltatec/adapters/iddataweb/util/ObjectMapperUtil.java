/*
 * Holds one process-wide ObjectMapper, configured at class load to leave null-valued properties
 * out of serialized JSON.
 */
package com.teltatec.adapters.iddataweb.util;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonInclude;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil {
    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private ObjectMapperUtil() {
    }

    /**
     * All callers share this instance, so changing its settings affects every one of them.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}

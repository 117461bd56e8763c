/*
 * Holds one shared ObjectMapper, built once in the static initializer so that serialization leaves
 * out null-valued properties; every caller gets the same instance.
 */
package com.teltatec.adapters.iovation.util;

import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation.JsonInclude;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil {

    private static ObjectMapper objectMapper = new ObjectMapper();
    static {
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }
    private ObjectMapperUtil(){
         // Util class
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}

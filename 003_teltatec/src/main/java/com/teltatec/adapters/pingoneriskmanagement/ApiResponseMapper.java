package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.MissingNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.NullNode;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonNodeUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtilException;

import java.util.HashMap;
import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

/**
 * Utility class that handles mapping of a risk system service response to
 * local context attributes.
 */
public class ApiResponseMapper {
    /**
     * Static utility; the private constructor prevents instances.
     */
    private ApiResponseMapper() {
    }

    /**
     * Maps the specified JSON to a list of name/value attribute pairs usable
     * by the adapter.
     *
     * @param apiResponseMappings the mapping of a context attribute name to a
     *                            JSON pointer expression.
     * @param json                the {@link String} representation of a JSON object.
     * @return a {@link Map} that maps an attribute name to an
     * {@link AttributeValue} for that attribute.
     */
    public static Map<String, Object> map(Map<String, String> apiResponseMappings, String json) {
        // HashMap accepts the null values stored below for mappings whose lookup yields no node.
        Map<String, Object> attributes = new HashMap<>();
        for (Map.Entry<String, String> entry : apiResponseMappings.entrySet()) {
            String localAttribute = entry.getKey();
            String jsonPointer = entry.getValue();
            JsonNode jsonPointerResult = null;
            // A pointer that cannot be evaluated leaves the result null instead of aborting the
            // remaining mappings.
            try {
                jsonPointerResult = JsonPointerUtil.evaluateJsonPointer(com.teltatec.adapters.jamf.util.ObjectMappers.getDefault(), jsonPointer, json);
            } catch (JsonPointerUtilException ignored) {
                // ignored
            }
            // Three outcomes per mapping: a null result still records the attribute with a null
            // value, a missing or JSON null node leaves it out entirely, and any other node is
            // converted.
            if (jsonPointerResult != null) {
                if (!(jsonPointerResult instanceof MissingNode)
                        && !(jsonPointerResult instanceof NullNode)) {
                    AttributeValue attribute = JsonNodeUtil.convert(jsonPointerResult);
                    attributes.put(localAttribute, attribute);
                }
            } else {
                attributes.put(localAttribute, null);
            }
        }
        return attributes;
    }
}

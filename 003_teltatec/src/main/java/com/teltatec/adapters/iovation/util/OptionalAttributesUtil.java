/*
 * Resolves optional attributes from one JSON document. Each mapping entry pairs a local attribute
 * name with a JSON Pointer, which is evaluated against the same JSON string through
 * JsonPointerEvaluator. A hit is converted with JsonNodeUtil. The returned map holds every mapping
 * key, and a pointer that does not resolve is logged as a warning and stored with a null value.
 */
package com.teltatec.adapters.iovation.util;

import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.node.MissingNode;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.node.NullNode;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class OptionalAttributesUtil {

    private OptionalAttributesUtil() {
        throw new IllegalStateException("Util class");
    }

    private static final AdptLogger LOG = new AdptLogger(OptionalAttributesUtil.class.getName(), LoggerConfiguration.getInstance());

    public static Map<String, Object> retrieve(Map<String, String> optionalAttributesMapping, String json) {

        Map<String, Object> optionalAttributes = new HashMap<>();
        // An empty mapping gives an empty map; the JSON string is parsed again for each entry.
        for (Map.Entry<String, String> entry : optionalAttributesMapping.entrySet()) {

            String localAttribute = entry.getKey();
            String jsonPointer = entry.getValue();

            JsonPointerEvaluator jsonPointerEvaluator = new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), jsonPointer);

            JsonNode jsonPointerEvaluatorResult = jsonPointerEvaluator.evaluateJsonPointer(json);

            if (jsonPointerEvaluatorResult == null) {
                logMissingOptionalAttribute(localAttribute, jsonPointer);
                // HashMap accepts null values, so containsKey is true for this attribute while get
                // returns null; callers must check for null.
                optionalAttributes.put(localAttribute, null);
                continue;
            }

            if (!(jsonPointerEvaluatorResult instanceof MissingNode) && !(jsonPointerEvaluatorResult instanceof NullNode)) {
                AttributeValue attribute = JsonNodeUtil.convert(jsonPointerEvaluatorResult);
                optionalAttributes.put(localAttribute, attribute);
            }

        }

        return optionalAttributes;
    }


    private static void logMissingOptionalAttribute(String localAttribute, String jsonPointer) {
        Event missingOptionalAttribute = new Event();
        // The message template from the Error enum is filled with the attribute name first and the
        // pointer second, and the enum's logger code is attached.
        missingOptionalAttribute.setMessage(String.format(com.teltatec.adapters.iovation.api.Error.CANT_RESOLVE_JSON_POINTER.getExceptionMessage(), localAttribute, jsonPointer));
        missingOptionalAttribute.setCode(com.teltatec.adapters.iovation.api.Error.CANT_RESOLVE_JSON_POINTER.getLoggerCode());
        LOG.warn(missingOptionalAttribute);
    }
}

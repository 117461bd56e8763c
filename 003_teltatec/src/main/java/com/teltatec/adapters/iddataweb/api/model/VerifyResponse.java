/*
 * Wraps the JSON body of a verification reply and reads single values from it with JSON Pointers,
 * resolved by the inherited resolveJsonPointer. The constructor flag picks one of two body layouts
 * for every getter. In the flat layout '$' has no meaning to JSON Pointer, so each flat pointer
 * names one top-level key such as endpoint$transaction$policyDecision. In the nested layout the
 * decision and transaction id are top-level properties and the device id sits inside an
 * acquiredAttributes array.
 */
package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.util.JsonPointerEvaluator;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class VerifyResponse extends AbstractResponse {
    /**
     * Handed to the base class through getLogger and also used directly for the debug messages
     * below.
     */
    private static final AdptLogger LOG = new AdptLogger(VerifyResponse.class.getName(), LoggerConfiguration.getInstance());

    private static final String POLICY_DECISION_JSON_POINTER = "/policyDecision";
    private static final String TXN_ID_JSON_POINTER = "/transaction_id";
    private static final String ACQUIRED_ATTRIBUTES_JSON_POINTER = "/acquiredAttributes";
    /**
     * Built once because its pointer never changes; getJsonValue instead builds a new evaluator on
     * each call from its argument.
     */
    private static final JsonPointerEvaluator ACQUIRED_ATTRIBUTES_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), ACQUIRED_ATTRIBUTES_JSON_POINTER);

    private static final String FLAT_POLICY_DECISION_JSON_POINTER = "/endpoint$transaction$policyDecision";
    private static final String FLAT_TXN_ID_JSON_POINTER = "/endpoint$transaction$transaction_id";
    private static final String FLAT_FUZZY_DEVICE_ID_JSON_POINTER = "/acquiredAttributes$FuzzyDeviceID$fuzzyDeviceID";

    /**
     * Set only in the constructor; true makes every getter use the flat pointers.
     */
    private boolean useFlatVerifyEndpoint;

    public VerifyResponse(String json, boolean useFlatVerifyEndpoint) {
        super(json);
        this.useFlatVerifyEndpoint = useFlatVerifyEndpoint;
    }

    @Override
    AdptLogger getLogger() {
        return LOG;
    }

    public String getPolicyDecision() throws MissingJsonPropertyException {
        return useFlatVerifyEndpoint ? getJsonValue(FLAT_POLICY_DECISION_JSON_POINTER) : getJsonValue(POLICY_DECISION_JSON_POINTER);
    }

    public String getTransactionId() throws MissingJsonPropertyException {
        return useFlatVerifyEndpoint ? getJsonValue(FLAT_TXN_ID_JSON_POINTER) : getJsonValue(TXN_ID_JSON_POINTER);
    }

    /**
     * In the flat layout a missing key propagates as the declared exception. In the nested layout
     * the result is an empty string when acquiredAttributes is not an array, when no element has
     * the device-id attribute type, or when parsing fails.
     */
    public String getFuzzyDeviceId() throws MissingJsonPropertyException {
        String fuzzyDeviceId = "";
        if (useFlatVerifyEndpoint) {
            fuzzyDeviceId = getJsonValue(FLAT_FUZZY_DEVICE_ID_JSON_POINTER);
        } else {
            JsonNode acquiredAttributesNode =
                    resolveJsonPointer(ACQUIRED_ATTRIBUTES_JSON_POINTER, ACQUIRED_ATTRIBUTES_JSON_POINTER_EVALUATOR);
            if (acquiredAttributesNode.isArray()) {
                List<JsonNode> acquiredAttributes = new ArrayList<>();
                acquiredAttributesNode.elements().forEachRemaining(acquiredAttributes::add);
                // Only the first element whose attributeType matches is used; later duplicates are
                // ignored.
                Optional<JsonNode> fuzzyDeviceIdNode = acquiredAttributes.stream().filter(jsonNode ->
                        isAttributeType(AxnAttribute.FUZZY_DEVICE_ID.getAttributeType().getValue(), jsonNode)
                ).findFirst();
                if (fuzzyDeviceIdNode.isPresent()) {
                    try {
                        // The matched element is parsed a second time here, to reach its values
                        // map, which is keyed by sub-component.
                        UserAttribute userAttribute = ObjectMapperUtil.getObjectMapper().readValue(
                                fuzzyDeviceIdNode.get().toString(), UserAttribute.class);
                        fuzzyDeviceId = (String) userAttribute.getValues().get(AxnSubComponent.FUZZY_DEVICE_ID.getValue());
                    } catch (IOException ignored) {
                        LOG.debug("IOException when trying to get fuzzyDeviceId");
                    }
                }
            }
        }
        return fuzzyDeviceId;
    }

    /**
     * An element that cannot be mapped to UserAttribute counts as non-matching, so one malformed
     * entry does not stop the search over the rest.
     */
    private static boolean isAttributeType(String attributeType, JsonNode jsonNode) {
        try {
            UserAttribute userAttribute =
                    ObjectMapperUtil.getObjectMapper().readValue(jsonNode.toString(), UserAttribute.class);
            // Calling equals on the expected type makes an element with a null attributeType
            // compare unequal instead of throwing.
            if (!attributeType.equals(userAttribute.getAttributeType())) {
                return false;
            }
        } catch (IOException ignored) {
            LOG.debug("IOException when trying to get fuzzyDeviceId");
            return false;
        }

        return true;
    }

    private String getJsonValue(String jsonPointer) throws MissingJsonPropertyException {
        JsonPointerEvaluator jsonPointerEvaluator =
                new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), jsonPointer);
        // asText returns the text of a scalar node, so a numeric value comes back in its string
        // form, while an object or array node yields an empty string.
        return resolveJsonPointer(jsonPointer, jsonPointerEvaluator).asText();
    }
}

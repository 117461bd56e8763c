/*
 * Turns a JSON API response into local attributes. Each configured JSON Pointer is evaluated
 * against the response text with the shared mapper from ObjectMappers, and each found node is
 * converted to an AttributeValue through JsonNodeUtil. Attributes come back keyed by the local
 * attribute name from the mapping table.
 */
package com.teltatec.adapters.jamf.util;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.MissingNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.NullNode;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonNodeUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtil;
import com.teltatec.adapters.jamf.shade.com.teltatec.util.JsonPointerUtilException;

import java.util.HashMap;
import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class ApiResponseMapper {

  public static final IntegrationsLogger logger = new IntegrationsLogger(ApiResponseMapper.class);

  private ApiResponseMapper() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Map the API's response onto the mapping table defined in the adapter configuration.
   *
   * @param mappings The mapping table from the adapter configuration.
   * @param json The JSON response from the API.
   * @return A map of the API's response attributes.
   */
  public static Map<String, Object> map(Map<String, String> mappings, String json) {
    var attributes = new HashMap<String, Object>();
    for (var entry : mappings.entrySet()) {
      var localAttribute = entry.getKey();
      var jsonPointer = entry.getValue();
      // Stays null if evaluation throws, and the else branch below then stores an explicit null
      // entry for the attribute.
      JsonNode jpResult = null;
      try {
        jpResult = JsonPointerUtil.evaluateJsonPointer(ObjectMappers.getDefault(), jsonPointer, json);
      } catch (JsonPointerUtilException ignored) {
        // Only the pointer is logged, not the response body, and the loop moves on to the next
        // mapping.
        logger.log(LoggerMessage.NO_JSON_FOUND, jsonPointer);
      }
      if (null != jpResult) {
        // A missing or JSON-null result leaves the key out of the map. This differs from a failed
        // evaluation, which keeps the key with a null value, so callers can tell the two cases
        // apart.
        if (!(jpResult instanceof MissingNode) && !(jpResult instanceof NullNode)) {
          AttributeValue attribute = JsonNodeUtil.convert(jpResult);
          attributes.put(localAttribute, attribute);
        }
      } else {
        attributes.put(localAttribute, null);
      }
    }
    return attributes;
  }

}

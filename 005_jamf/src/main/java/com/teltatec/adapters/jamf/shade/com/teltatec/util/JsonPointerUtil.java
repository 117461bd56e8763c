package com.teltatec.adapters.jamf.shade.com.teltatec.util;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.core.JsonPointer;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.ObjectMapper;

/** Evaluates JSON pointers (RFC 6901) against JSON documents. */
public class JsonPointerUtil {

  private JsonPointerUtil() {
  }

  /**
   * Evaluates a JSON pointer against a JSON document.
   *
   * @return the node the pointer names; a MissingNode when nothing is there (a JSON null is a NullNode)
   * @throws JsonPointerUtilException when the pointer is malformed or the document cannot be parsed
   */
  public static JsonNode evaluateJsonPointer(ObjectMapper objectMapper, String jsonPointer, String json)
      throws JsonPointerUtilException {
    try {
      JsonPointer pointer = JsonPointer.compile(jsonPointer);
      return objectMapper.readTree(json).at(pointer);
    } catch (Exception e) {
      throw new JsonPointerUtilException("Unable to evaluate JSON pointer '" + jsonPointer + "': " + e.getMessage(), e);
    }
  }
}

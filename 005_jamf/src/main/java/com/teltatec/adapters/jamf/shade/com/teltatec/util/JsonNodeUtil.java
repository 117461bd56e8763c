package com.teltatec.adapters.jamf.shade.com.teltatec.util;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.ArrayNode;
import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;

/** Converts JSON nodes to attribute values. */
public class JsonNodeUtil {

  private JsonNodeUtil() {
  }

  /** An array becomes a multi-valued attribute (each element converted as a single node is), a string its text, anything else its JSON text. */
  public static AttributeValue convert(JsonNode jsonNode) {
    if (jsonNode instanceof ArrayNode) {
      List<Object> values = new ArrayList<>();
      jsonNode.elements().forEachRemaining(node -> values.add(node instanceof TextNode ? node.textValue() : node.toString()));
      return AttrValueSupport.make(values, false);
    }
    if (jsonNode instanceof TextNode) {
      return AttrValueSupport.make(jsonNode.textValue());
    }
    return AttrValueSupport.make(jsonNode.toString());
  }
}

/*
 * Turns a Jackson JsonNode into a SAML adapter AttributeValue: arrays become a list of values,
 * text nodes give their raw string, and any other node gives its JSON text.
 */
package com.teltatec.adapters.iovation.util;

import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.node.ArrayNode;
import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class JsonNodeUtil {

    private JsonNodeUtil(){
        throw new IllegalStateException("Util class");
    }

    public static AttributeValue convert(JsonNode jsonNode){
        AttributeValue attributeValue;

        if (jsonNode instanceof ArrayNode ){
            Iterator<JsonNode> jsonNodes = jsonNode.elements();
            List<Object> resultObjectList = new ArrayList<>();
            // Text elements keep their unquoted value and other elements are serialized, so
            // ["a",1,{"b":2}] yields a, 1 and {"b":2}.
            jsonNodes.forEachRemaining(node -> resultObjectList.add(node instanceof TextNode ? node.textValue() : node.toString()));
            attributeValue = AttrValueSupport.make(resultObjectList,false);

        } else if(jsonNode instanceof TextNode){
            attributeValue = AttrValueSupport.make(jsonNode.textValue());
        } else {
            // Numbers, booleans and objects arrive here, so 42 gives "42" and {"x":1} gives its
            // JSON text.
            attributeValue = AttrValueSupport.make(jsonNode.toString());
        }

        return attributeValue;
    }
}

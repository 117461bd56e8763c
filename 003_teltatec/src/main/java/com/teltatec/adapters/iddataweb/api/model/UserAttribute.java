package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonCreator;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One user attribute as sent to and returned by ID DataWeb, e.g.
 * {"attributeType":"FullName","values":{"fname":"Ada","lname":"Lovelace"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAttribute {
    @JsonProperty("attributeType")
    private String attributeType;

    /**
     * Kept by reference, so callers may add sub-components through getValues().
     */
    @JsonProperty("values")
    private Map<String, Object> values;

    @JsonCreator
    public UserAttribute(@JsonProperty("attributeType") String attributeType, @JsonProperty("values") Map<String, Object> values) {
        this.attributeType = attributeType;
        this.values = values;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}

// Stand-in for the host's map of attribute names to AttributeValues.
package org.sourceid.util.log;

import java.util.LinkedHashMap;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class AttributeMap extends LinkedHashMap<String, AttributeValue> {

    private static final long serialVersionUID = 1L;

    public AttributeValue put(String name, String value) {
        return put(name, new AttributeValue(value));
    }
}

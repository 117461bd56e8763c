// Stand-in for the host SDK's helpers that turn plain objects into AttributeValues.
package org.sourceid.saml20.adapter.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AttrValueSupport {

    private AttrValueSupport() {
    }

    /** null stays null; an AttributeValue is kept; a collection gives one value per element; else toString. */
    public static AttributeValue make(Object value) {
        if (value == null || value instanceof AttributeValue) {
            return (AttributeValue) value;
        }
        if (value instanceof Collection) {
            return make((Collection<?>) value, true);
        }
        return new AttributeValue(value.toString());
    }

    /** One value per element (its toString); skipNulls drops null elements, else they stay null values. */
    public static AttributeValue make(Collection<?> values, boolean skipNulls) {
        if (values == null) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        for (Object value : values) {
            if (value != null) {
                strings.add(value.toString());
            } else if (!skipNulls) {
                strings.add(null);
            }
        }
        return new AttributeValue(strings);
    }
}

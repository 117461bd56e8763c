// Stand-in for the host SDK's attribute value (one or several strings).
package org.sourceid.saml20.adapter.attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AttributeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> values;

    public AttributeValue(String value) {
        this.values = Collections.singletonList(value);
    }

    public AttributeValue(Collection<String> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /** The first (or only) value; null when there is none. */
    public String getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public Collection<String> getValues() {
        return values;
    }

    public Collection<String> getValuesAsCollection() {
        return values;
    }

    public boolean isMultiValue() {
        return values.size() > 1;
    }

    @Override
    public String toString() {
        return values.size() == 1 ? String.valueOf(values.get(0)) : values.toString();
    }
}

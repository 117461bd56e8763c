// Stand-in for the host SDK's ordered list of configuration fields.
package org.sourceid.saml20.adapter.conf;

import java.util.ArrayList;
import java.util.List;

public class FieldList {

    private final List<Field> fields = new ArrayList<>();

    public void addField(Field field) {
        fields.add(field);
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The field of that name, or null. */
    public Field getField(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** The value of that field, or null when there is no such field. */
    public String getFieldValue(String name) {
        Field field = getField(name);
        return field == null ? null : field.getValue();
    }

    /** A blank or missing value is 0. */
    public int getIntFieldValue(String name) {
        return toInt(getFieldValue(name));
    }

    /** "true" is true; anything else, or a missing field, is false. */
    public boolean getBooleanFieldValue(String name) {
        return Boolean.parseBoolean(getFieldValue(name));
    }

    static int toInt(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }
}

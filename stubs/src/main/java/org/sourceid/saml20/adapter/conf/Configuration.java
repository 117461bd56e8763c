// Stand-in for the host SDK's saved plug-in configuration (standard fields, advanced fields, tables).
package org.sourceid.saml20.adapter.conf;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Configuration {

    private final String id;
    private final FieldList fields = new FieldList();
    private final FieldList advancedFields = new FieldList();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Set<String> additionalAttrNames = new LinkedHashSet<>();

    public Configuration(String id) {
        this.id = id;
    }

    /** The id of the configured plug-in instance. */
    public String getId() {
        return id;
    }

    public FieldList getFields() {
        return fields;
    }

    public FieldList getAdvancedFields() {
        return advancedFields;
    }

    public void addTable(Table table) {
        tables.put(table.getName(), table);
    }

    /** The table of that name, or null when the configuration has no such table. */
    public Table getTable(String name) {
        return tables.get(name);
    }

    /** A standard or advanced field, or null. */
    public Field getField(String name) {
        Field field = fields.getField(name);
        return field != null ? field : advancedFields.getField(name);
    }

    /** The value of a standard or advanced field; null when there is no such field. */
    public String getFieldValue(String name) {
        Field field = getField(name);
        return field == null ? null : field.getValue();
    }

    /** A blank or missing value is 0. */
    public int getIntFieldValue(String name) {
        return FieldList.toInt(getFieldValue(name));
    }

    public boolean getBooleanFieldValue(String name) {
        return Boolean.parseBoolean(getFieldValue(name));
    }

    /** The attribute names the administrator added beyond the core contract. */
    public Set<String> getAdditionalAttrNames() {
        return additionalAttrNames;
    }
}

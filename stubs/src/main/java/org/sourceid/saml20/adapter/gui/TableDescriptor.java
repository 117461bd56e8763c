// Stand-in for the host SDK's table descriptor: row columns and row validators.
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.RowValidator;

public class TableDescriptor {

    private final String name;
    private final String description;
    private final List<FieldDescriptor> rowFields = new ArrayList<>();
    private final List<RowValidator> validators = new ArrayList<>();

    public TableDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public TableDescriptor(String name, String description, List<FieldDescriptor> rowFields) {
        this(name, description);
        this.rowFields.addAll(rowFields);
    }

    public String getName() {
        return name;
    }

    public void addRowField(FieldDescriptor field) {
        rowFields.add(field);
    }

    public List<FieldDescriptor> getRowFields() {
        return rowFields;
    }

    /** Also takes EnhancedRowValidator instances. */
    public void addValidator(RowValidator validator) {
        validators.add(validator);
    }

    public List<RowValidator> getValidators() {
        return validators;
    }
}

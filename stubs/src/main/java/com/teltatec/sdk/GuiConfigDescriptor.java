// Stand-in for the host SDK's admin GUI description of a plug-in: fields, advanced fields, tables,
// actions and configuration validators, each in the order added.
package com.teltatec.sdk;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;

public class GuiConfigDescriptor {

    private String description;
    private final List<FieldDescriptor> fields = new ArrayList<>();
    private final List<FieldDescriptor> advancedFields = new ArrayList<>();
    private final List<TableDescriptor> tables = new ArrayList<>();
    private final List<ActionDescriptor> actions = new ArrayList<>();
    private final List<ConfigurationValidator> validators = new ArrayList<>();

    public GuiConfigDescriptor() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addField(FieldDescriptor field) {
        fields.add(field);
    }

    public List<FieldDescriptor> getFields() {
        return fields;
    }

    public void addAdvancedField(FieldDescriptor field) {
        advancedFields.add(field);
    }

    public List<FieldDescriptor> getAdvancedFields() {
        return advancedFields;
    }

    public void addTable(TableDescriptor table) {
        tables.add(table);
    }

    public List<TableDescriptor> getTables() {
        return tables;
    }

    public void addAction(ActionDescriptor action) {
        actions.add(action);
    }

    public List<ActionDescriptor> getActions() {
        return actions;
    }

    /** Run on save after all field and row checks. */
    public void addValidator(ConfigurationValidator validator) {
        validators.add(validator);
    }

    public List<ConfigurationValidator> getValidators() {
        return validators;
    }
}

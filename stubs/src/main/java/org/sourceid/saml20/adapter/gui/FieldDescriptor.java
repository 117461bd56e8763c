// Stand-in for the host SDK's admin-console field descriptor (common supertype of all field kinds).
package org.sourceid.saml20.adapter.gui;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;

public abstract class FieldDescriptor {

    private final String name;
    private final String description;
    private String label;
    private String defaultValue;
    private String defaultForLegacyConfig;
    private boolean hidden;
    private final List<Map.Entry<FieldValidator, Boolean>> validators = new ArrayList<>();

    protected FieldDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /** The storage key of the field. */
    public String getName() {
        return name;
    }

    /** The display text; the name when no label was set. */
    public String getLabel() {
        return label != null ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDefaultForLegacyConfig(String defaultForLegacyConfig) {
        this.defaultForLegacyConfig = defaultForLegacyConfig;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void addValidator(FieldValidator validator) {
        addValidator(validator, false);
    }

    /** skipWhenBlank: the validator is not run when the value is blank. */
    public void addValidator(FieldValidator validator, boolean skipWhenBlank) {
        validators.add(new AbstractMap.SimpleImmutableEntry<>(validator, skipWhenBlank));
    }

    /** The validators in the order added, each with its skip-when-blank flag. */
    public List<Map.Entry<FieldValidator, Boolean>> getValidators() {
        return validators;
    }
}

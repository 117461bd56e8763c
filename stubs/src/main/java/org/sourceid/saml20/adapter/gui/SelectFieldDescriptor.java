// Stand-in for the host SDK's drop-down (select) field descriptor.
package org.sourceid.saml20.adapter.gui;

import java.util.Collections;
import java.util.List;

public class SelectFieldDescriptor extends AbstractSelectionFieldDescriptor {

    /** The placeholder option; its value is what an unselected select stores. */
    public static final OptionValue SELECT_ONE = new OptionValue("- Select One -", "0");

    public SelectFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description, optionValues);
    }

    public SelectFieldDescriptor(String name, String description, String[] options) {
        super(name, description, options);
    }

    public SelectFieldDescriptor(String name, String description) {
        super(name, description, Collections.emptyList());
    }

    @Override
    public String getDefaultValue() {
        String value = super.getDefaultValue();
        return value != null ? value : SELECT_ONE.getValue();
    }
}

// Stand-in for the host SDK's base of the fields that offer a fixed list of options.
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionFieldDescriptor extends FieldDescriptor {

    private final List<OptionValue> optionValues = new ArrayList<>();

    protected AbstractSelectionFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description);
        if (optionValues != null) {
            this.optionValues.addAll(optionValues);
        }
    }

    protected AbstractSelectionFieldDescriptor(String name, String description, String[] options) {
        super(name, description);
        for (String option : options) {
            optionValues.add(new OptionValue(option, option));
        }
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }

    /** One option: the display name and the value stored when it is chosen. */
    public static class OptionValue {

        private final String name;
        private final String value;

        public OptionValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

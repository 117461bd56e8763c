// Stand-in for the host SDK's radio button group field descriptor; its value is the chosen option.
package org.sourceid.saml20.adapter.gui;

import java.util.List;

public class RadioGroupFieldDescriptor extends AbstractSelectionFieldDescriptor {

    public RadioGroupFieldDescriptor(String name, String description, String[] options) {
        super(name, description, options);
    }

    public RadioGroupFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description, optionValues);
    }
}

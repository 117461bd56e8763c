// Stand-in for the host SDK's check box field descriptor; its value is "true" or "false".
package org.sourceid.saml20.adapter.gui;

public class CheckBoxFieldDescriptor extends FieldDescriptor {

    public CheckBoxFieldDescriptor(String name, String description) {
        super(name, description);
    }

    public void setDefaultValue(boolean defaultValue) {
        setDefaultValue(String.valueOf(defaultValue));
    }

    /** An unchecked box stores "false". */
    @Override
    public String getDefaultValue() {
        String value = super.getDefaultValue();
        return value != null ? value : "false";
    }
}

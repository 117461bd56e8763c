// Stand-in for the host SDK's validator of an integer value in an inclusive range.
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class IntegerValidator implements FieldValidator {

    private static final long serialVersionUID = 1L;

    private final int min;
    private final int max;

    public IntegerValidator() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntegerValidator(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(Field field) throws ValidationException {
        int value;
        try {
            value = Integer.parseInt(field.getValue() == null ? "" : field.getValue().trim());
        } catch (NumberFormatException e) {
            throw new ValidationException("'" + field.getName() + "' must be an integer.");
        }
        if (value < min || value > max) {
            throw new ValidationException("'" + field.getName() + "' must be between " + min + " and " + max + ".");
        }
    }
}

/*
 * Rejects a field value that is non-empty and does not begin with a slash, while null or empty
 * values pass so the field can stay unset; for example "app" fails and "/app" passes.
 */
package com.teltatec.adapters.securid.validator;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class SubPathValidator implements FieldValidator {

    private static final long serialVersionUID = 2136594305777036481L;

    public void validate(Field field) throws ValidationException {
        String fieldValue = field.getValue();
        if (fieldValue != null && !fieldValue.isEmpty() && !fieldValue.startsWith("/")) {
			throw new ValidationException(field.getName() + " must start with a /.");
        }
	}
}

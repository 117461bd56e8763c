/*
 * Accepts a blank value or one beginning with '/', and rejects anything else, naming the field in
 * the error.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class JsonPointerValidator implements FieldValidator {
    @Override
    public void validate(Field field) throws ValidationException {
        String searchExpression = field.getValue();
        // Unlike the endpoint check, a blank value passes here: "" and null are accepted,
        // "data/name" fails and "/data/name" passes.
        if (StringUtils.isNotBlank(searchExpression) && !searchExpression.startsWith("/")) {
            throw new ValidationException("'" + field.getName() + "' must begin with a '/' or be empty.");
        }
    }
}

package com.teltatec.clientservices.product.coreblox.base;

import java.util.regex.Pattern;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Checks the "Attribute Filter" column of the protected resource table: empty, or one or more
 * <code>${attribute}='value'</code> terms joined by AND or OR.
 */
public class AttributeFilterValidator implements FieldValidator {

    private static final long serialVersionUID = 1L;

    private static final String TERM = "\\$\\{[^}]+\\}\\s*=\\s*'[^']*'";

    private static final Pattern FILTER = Pattern.compile("\\s*" + TERM + "(\\s+(AND|OR)\\s+" + TERM + ")*\\s*");

    @Override
    public void validate(Field field) throws ValidationException {
        String value = field.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }
        if (!FILTER.matcher(value).matches()) {
            throw new ValidationException("'" + field.getName() + "' with value '" + value
                    + "' must be of the format ${attribute1}='value1' AND ${attribute2}='value2'.");
        }
    }
}

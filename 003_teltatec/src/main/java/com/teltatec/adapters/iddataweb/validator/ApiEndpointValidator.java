/*
 * Field validator that rejects a blank value or one not starting with '/', naming the field in its
 * error message.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ApiEndpointValidator implements FieldValidator {
    @Override
    public void validate(Field field) throws ValidationException {
        String apiEndpoint = field.getValue();
        // isBlank covers null, empty and whitespace-only values, so an absent value and "api" both
        // fail, while "/api" passes.
        if (StringUtils.isBlank(apiEndpoint) || !apiEndpoint.startsWith("/")) {
            throw new ValidationException("'" + field.getName() + "' must begin with a '/'.");
        }
    }
}

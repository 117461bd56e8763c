/*
 * Validates a node index field: a blank value passes, and any other value must be an integer from
 * 0 to 65535, since Short.MAX_VALUE * 2 + 1 is 32767 * 2 + 1.
 */
package com.teltatec.adapters.iwa.idp;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;

public class NodeIndexValidator implements FieldValidator {

	IntegerValidator integerValidator = new IntegerValidator(0, Short.MAX_VALUE * 2 + 1);

	public void validate(Field field) throws ValidationException {
		if (StringUtils.isNotBlank(field.getValue())) {
			integerValidator.validate(field);
		}
	}

}

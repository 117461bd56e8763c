/*
 * Validates the OpenToken fields as one shared, stateful instance: when the extended-attribute
 * transfer method field is validated, it stores a new AdvancedFieldValidator built from that
 * field's value. Every other field is passed to that stored validator, so the method field must be
 * validated first.
 */
package com.teltatec.clientservices.product.coreblox.sp;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class OpenTokenValidator
        implements FieldValidator {

    private static final long serialVersionUID = -1072505107144586742L;

    private FieldValidator advancedFieldValidator;

    @Override
    public void validate(Field field)
            throws ValidationException {
        if (field.getName().equals(CorebloxSPAdapterConfiguration.EXTENDED_ATTRIBUTE_TRANSFER_METHOD_NAME)) {
            setAdvancedFieldValidator(new AdvancedFieldValidator(field.getValue()));
        } else {
            getAdvancedFieldValidator().validate(field);
        }
    }

    void setAdvancedFieldValidator(FieldValidator validator) {
        advancedFieldValidator = validator;
    }

    FieldValidator getAdvancedFieldValidator() {
        return advancedFieldValidator;
    }
}

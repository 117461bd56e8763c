package com.teltatec.clientservices.product.coreblox.sp;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

class AdvancedFieldValidator extends RequiredFieldValidator {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction from a case-insensitive match on "OpenToken". The argument must be
     * non-null.
     */
    private final Boolean checkForRequiredField;

    /**
     * @param sendExtendedAttributes
     *            The GUI-specified send extended attributes transfer method so to
     *            check if we need to validate the required field or not.
     */
    public AdvancedFieldValidator(String sendExtendedAttributes) {
        // Default the check for required field to be true if OpenToken is used
        this.checkForRequiredField = (sendExtendedAttributes.equalsIgnoreCase("OpenToken")) ? true : false;
    }

    @Override
    public void validate(Field field) throws ValidationException {
        try {
            // For any other transfer method, every value passes, including an empty one.
            if (checkForRequiredField) {
                super.validate(field);
            }
        } catch (ValidationException e) {
            throw new ValidationException(
                    "'" + field.getName() + "'" + " has to be specified for sending extended attributes through OpenToken.");
        }
    }
}

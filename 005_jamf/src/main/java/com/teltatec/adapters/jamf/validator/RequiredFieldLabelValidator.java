/*
 * Requires a field to be non-blank and reports a failure using a caller-supplied label instead of
 * the field's own name.
 */
package com.teltatec.adapters.jamf.validator;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.HashedField;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class RequiredFieldLabelValidator extends RequiredFieldValidator {

  private final String label;

  public RequiredFieldLabelValidator(String label) {
    this.label = label;
  }

  public void validate(Field field) throws ValidationException {
    var fieldValue = field.getValue();
    // A hashed field can report a blank value while its plain-text value is set, so the plain text
    // is checked before failing. Whitespace-only values count as blank in both checks.
    if (fieldValue == null || fieldValue.trim().length() == 0) {
      if (field instanceof HashedField) {
        HashedField hf = (HashedField) field;
        var newValue = hf.getPlainTextValue();
        if (newValue == null || newValue.trim().length() == 0) {
          throw new ValidationException("'" + label + "' is required.");
        }
      } else {
        throw new ValidationException("'" + label + "' is required.");
      }
    }
  }
}

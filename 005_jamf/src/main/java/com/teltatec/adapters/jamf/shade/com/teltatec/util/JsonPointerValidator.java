package com.teltatec.adapters.jamf.shade.com.teltatec.util;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/** A JSON pointer field may be blank; otherwise it must begin with '/'. */
public class JsonPointerValidator implements FieldValidator {

  @Override
  public void validate(Field field) throws ValidationException {
    String value = field.getValue();
    if (value != null && !value.trim().isEmpty() && !value.startsWith("/")) {
      throw new ValidationException("'" + field.getName() + "' must begin with a '/' or be empty.");
    }
  }
}

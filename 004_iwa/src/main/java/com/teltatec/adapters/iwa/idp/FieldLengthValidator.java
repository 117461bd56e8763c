package com.teltatec.adapters.iwa.idp;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.gui.validation.RowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Checks only the first field of the row, treated as the NTLM username: it must be non-empty and
 * at most FIELD_NTLM_USERNAME_LENGTH (15) characters, so a 16-character name is rejected. A row
 * with no fields passes.
 */
public class FieldLengthValidator implements RowValidator {
	
	// Performs a field length validation across a row
	public void validate(FieldList fieldsInRow) throws ValidationException 
	{
  		// only when the row has fields
		if(!fieldsInRow.getFields().isEmpty()) 
		{
			// Retrieve the list of fields from the row
			List<Field> fields = fieldsInRow.getFields();

			// Retrieve a handle to the field
			Field username = fields.get(0);

			// Access the value
			String usernameValue = username.getValue();
			
			// Check to see if we have a value
			if (StringUtils.isEmpty(usernameValue) && StringUtils.isEmpty(usernameValue))
				throw new ValidationException("You must specify a valueNTLM Username");
			else
			{
				// NTLM username check
				if (!StringUtils.isEmpty(usernameValue))
				{
					// Perform the data length validation
					if (usernameValue.length() > Constants.FIELD_NTLM_USERNAME_LENGTH)
						throw new ValidationException ("15 Character Limitation for NTLM Username");
				}
			}
		}
	}
}

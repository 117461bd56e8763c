/*
 * Row validator for the response mappings table. It fails when the row's Local Attribute collides
 * with other rows, as judged by ValidatorUtil.duplicates. It makes no required check, and the
 * one-argument validate does nothing.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.jamf.util.ValidatorUtil;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class OptionalIdwAttributesValidator implements EnhancedRowValidator {

    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        Table optionalIdwAttributesTable = configuration.getTable("ID DataWeb Response Mappings (optional)");
        String                                                         localAttribute = fieldsInRow.getFieldValue(
                "Local Attribute");

        // Calling equals on the edited row's value means a table row with no Local Attribute
        // simply does not match. The comparison is exact and case-sensitive.
        Predicate<Row> isDuplicate = row -> localAttribute.equals(row.getFieldValue("Local Attribute"));
        if (ValidatorUtil.duplicates(optionalIdwAttributesTable, isDuplicate)) {
            throw new ValidationException("Local attributes must be unique.");
        }
    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        //unused
    }
}

/*
 * Row validator for the additional verification attributes table. The row's ID DataWeb User
 * Attribute must be chosen, and its value is then checked against the table's rows through
 * ValidatorUtil.duplicates. Only the two-argument validate, which receives the whole
 * configuration, does any work.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.jamf.util.ValidatorUtil;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class OptionalAxnAttributesValidator implements EnhancedRowValidator {

    @Override
    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        Table optionalAxnAttributesTable = configuration.getTable("Additional Verification Attributes (optional)");
        String                                                         axnAttribute = fieldsInRow.getFieldValue(
                "ID DataWeb User Attribute");

        // required
        if (SelectFieldDescriptor.SELECT_ONE.getValue().equals(axnAttribute)) {
            throw new ValidationException("'ID DataWeb User Attribute' is required.");
        }

        // The match is exact and case-sensitive on the stored select value.
        Predicate<Row> isDuplicate = row -> row.getFieldValue("ID DataWeb User Attribute")
                                               .equals(axnAttribute);
        if (ValidatorUtil.duplicates(optionalAxnAttributesTable, isDuplicate)) {
            throw new ValidationException("Each 'ID DataWeb User Attribute' may only be defined once.");
        }

    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        //unused
    }
}

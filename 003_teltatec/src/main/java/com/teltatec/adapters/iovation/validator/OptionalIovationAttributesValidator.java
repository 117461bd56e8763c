/*
 * Rejects a row of the "Optional iovation Attributes" table when ValidatorUtil.duplicates finds
 * rows matching its local attribute. Only the two-argument validate checks anything, since it
 * alone gets the configuration that holds the other rows.
 */
package com.teltatec.adapters.iovation.validator;

import com.teltatec.adapters.jamf.util.ValidatorUtil;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Each local attribute of the optional iovation attributes table may be mapped only once.
 */
public class OptionalIovationAttributesValidator implements EnhancedRowValidator {

    @Override
    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        String localAttribute = fieldsInRow.getFieldValue("Local Attribute");
        // Matching is exact and case-sensitive, and a row whose field is null does not match.
        Predicate<Row> isDuplicate = row -> localAttribute.equals(row.getFieldValue("Local Attribute"));
        if (ValidatorUtil.duplicates(configuration.getTable("Optional iovation Attributes"), isDuplicate)) {
            throw new ValidationException("Local attributes must be unique.");
        }
    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        //unused
    }
}

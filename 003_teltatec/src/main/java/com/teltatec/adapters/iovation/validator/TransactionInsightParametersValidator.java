/*
 * Rejects a row of the "Optional Transaction Insight Parameters" table when
 * ValidatorUtil.duplicates finds rows matching its incoming attribute name. Only the two-argument
 * validate checks anything, since it alone gets the configuration that holds the other rows.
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
 * Each incoming attribute of the transaction insight table may be mapped only once.
 */
public class TransactionInsightParametersValidator implements EnhancedRowValidator {

    @Override
    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        String attributeName = fieldsInRow.getFieldValue("Incoming Attribute Name");
        // Names are compared exactly, so "userId" and "UserId" count as different, and a row whose
        // field is null never matches.
        Predicate<Row> isDuplicate = row -> attributeName.equals(row.getFieldValue("Incoming Attribute Name"));
        if (ValidatorUtil.duplicates(configuration.getTable("Optional Transaction Insight Parameters"), isDuplicate)) {
            throw new ValidationException("Each 'Incoming Attribute Name' may only be defined once.");
        }
    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        //unused
    }
}

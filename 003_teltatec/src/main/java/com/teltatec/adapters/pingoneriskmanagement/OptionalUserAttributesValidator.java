/*
 * Validates each row of the optional user attributes table. The row's attribute must not be left
 * at the select-one placeholder and is checked for duplicates against the whole table through
 * ValidatorUtil. The row-only overload is empty, so the checks run only in the overload that also
 * receives the configuration.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Validates optional User Attributes on the adapter configuration user interface.
 */
public class OptionalUserAttributesValidator implements EnhancedRowValidator {

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate(final FieldList fieldsInRow, final Configuration configuration) throws ValidationException {
    final Table optionalUserAttributesTable = configuration.getTable("Additional User Attributes (optional)");
    final String userAttribute = fieldsInRow.getFieldValue("PingOne Risk Management Attribute");

    // Checked first, so a row left at the placeholder reports the missing attribute rather than a
    // duplicate.
    if (SelectFieldDescriptor.SELECT_ONE.getValue().equals(userAttribute)) {
      throw new ValidationException("'PingOne Risk Management Attribute' is required.");
    }

    // Each table row's attribute is compared with this row's value using exact, case-sensitive
    // equals.
    final Predicate<Row> isDuplicate = row -> row.getFieldValue("PingOne Risk Management Attribute").equals(userAttribute);

    if (ValidatorUtil.duplicates(optionalUserAttributesTable, isDuplicate)) {
      throw new ValidationException("Each 'PingOne Risk Management Attribute' may only be defined once.");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate(final FieldList fieldsInRow) throws ValidationException {
  }
}

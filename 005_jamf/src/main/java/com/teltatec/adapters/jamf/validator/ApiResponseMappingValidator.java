/*
 * Rejects a row of the API response mapping table when its Local Attribute value appears in more
 * than one row of that table, counting matches through ValidatorUtil.duplicates. A count of one
 * passes, because the row being checked can match itself.
 */
package com.teltatec.adapters.jamf.validator;

import com.teltatec.adapters.jamf.util.ValidatorUtil;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class ApiResponseMappingValidator implements EnhancedRowValidator {

  public void validate(FieldList fieldList, Configuration configuration) throws ValidationException {
    Table apiResponseMappingsTable = configuration.getTable("Jamf API Response Mappings (optional)");
    var localAttribute = fieldList.getFieldValue("Local Attribute");
    Predicate<Row> isDuplicate = row -> localAttribute.equals(row.getFieldValue("Local Attribute"));
    if (ValidatorUtil.duplicates(apiResponseMappingsTable, isDuplicate)) {
      throw new ValidationException("Local attributes must be unique.");
    }
  }

  /**
   * The single-argument form checks nothing, so uniqueness is enforced only when the configuration
   * is supplied.
   */
  public void validate(FieldList fieldList) throws ValidationException {
    /* Validation needs the configuration; nothing to check here. */
  }
}

package com.teltatec.adapters.jamf.util;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;

public class ValidatorUtil {

  private ValidatorUtil() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Function to detect duplicates among the rows of a configuration table.
   *
   * @param optionalAttributesTable Configuration table to check
   * @param isDuplicate predicate to check for duplicates against.
   * @return duplicate status
   */
  public static boolean duplicates(Table optionalAttributesTable, Predicate<Row> isDuplicate) {
    var rows = optionalAttributesTable.getRows();
    // An empty table gives a count of 0, so no duplicate is reported.
    var duplicateCount = rows.stream().filter(isDuplicate).count();
    // One match is allowed because the row being checked matches itself. Only two or more matching
    // rows count as duplicates.
    return duplicateCount > 1;
  }
}

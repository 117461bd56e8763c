/*
 * Reports whether two or more table rows satisfy the predicate; exactly one match returns false.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;

public class ValidatorUtil {

	public static boolean duplicates(Table table, Predicate<Row> isDuplicate) {
		return table.getRows().stream().filter(isDuplicate).count() > 1;
	}
}

/*
 * Rejects a table row whose key field value appears in more than one row of its table, comparing
 * the raw strings exactly.
 */
package com.teltatec.adapters.pingone.risk.validator;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class TableUniqueKeyValidator  implements EnhancedRowValidator {

    private String tableName;
    private String keyName;

    public TableUniqueKeyValidator(String tableName, String keyName) {
        this.tableName = tableName;
        this.keyName = keyName;
    }

    /**
     * Any count above one fails, since a single match can be the checked row itself; for keys A,
     * B, A, a row with key A counts 2 and is rejected.
     */
    static boolean duplicates(Table table, Predicate<Row> isDuplicate) {
        return table.getRows().stream().filter(isDuplicate).count() > 1;
    }

    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        Table table = configuration.getTable(tableName);
        String key = fieldsInRow.getFieldValue(keyName);
        // Exact, case-sensitive String equality on the whole value, with no prefix extraction.
        Predicate<Row> isDuplicate = (row)->row.getFieldValue(keyName).equals(key);
        if (duplicates(table, isDuplicate)) {
            throw new ValidationException(keyName + " in " + tableName + " must be unique.");
        }
    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        // No Implementation
    }
}

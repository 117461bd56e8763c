/*
 * Rejects a table row whose key field yields no event suffix, or whose suffix another row of the
 * same table already has. The Configuration supplies the whole table, the FieldList supplies the
 * checked row, and PredictorAttributeMappingUtil extracts the suffixes for both.
 */
package com.teltatec.adapters.pingone.risk.validator;

import com.teltatec.adapters.pingone.risk.util.PredictorAttributeMappingUtil;

import java.util.function.Predicate;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class PredictorAttributeMappingValidator  implements EnhancedRowValidator {

    private String tableName;
    private String keyName;

    public PredictorAttributeMappingValidator(String tableName, String keyName) {
        this.tableName = tableName;
        this.keyName = keyName;
    }

    /**
     * The row is rejected only on two or more matches, so a single match, such as the checked row
     * itself, passes.
     */
    static boolean duplicates(Table table, Predicate<Row> isDuplicate) {
        return table.getRows().stream().filter(isDuplicate).count() > 1;
    }

    public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
        Table table = configuration.getTable(tableName);
        String key = fieldsInRow.getFieldValue(keyName);
        String currentValueAfterEvent = PredictorAttributeMappingUtil.getValueAfterEvent(key);
        // A null suffix ends validation here, which also keeps the predicate below from calling
        // equals on null.
        if (null == currentValueAfterEvent) {
            throw new ValidationException(keyName + " in " + tableName + " must be start with '${event.'.");
        }
        // Compares suffixes rather than raw keys, so keys with the same text after the event
        // prefix count as duplicates, while rows whose suffix is null never match.
        Predicate<Row> isDuplicate = (row)->currentValueAfterEvent.equals(PredictorAttributeMappingUtil.getValueAfterEvent(row.getFieldValue(keyName)));
        if (duplicates(table, isDuplicate)) {
            throw new ValidationException(keyName + " in " + tableName + " must be unique. The mapping beginning with '${event." + currentValueAfterEvent + "' already exists.");
        }
    }

    @Override
    public void validate(FieldList fieldList) throws ValidationException {
        // No Implementation
    }
}

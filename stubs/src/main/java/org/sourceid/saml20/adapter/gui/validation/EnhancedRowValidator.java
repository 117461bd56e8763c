// Stand-in for the host SDK's row validator that also sees the whole configuration (row included).
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;

public interface EnhancedRowValidator extends RowValidator {
    /** The host calls this form (not the one-argument form) for an EnhancedRowValidator. */
    void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException;
}

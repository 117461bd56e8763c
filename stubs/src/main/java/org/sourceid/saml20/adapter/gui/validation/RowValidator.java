// Stand-in for the host SDK's validator of one table row.
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.FieldList;

public interface RowValidator {
    void validate(FieldList fieldsInRow) throws ValidationException;
}

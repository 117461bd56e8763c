// Stand-in for the host SDK's validation failure shown to the administrator (one or several messages).
package org.sourceid.saml20.adapter.gui.validation;

import java.util.Collections;
import java.util.List;

public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<String> errors;

    public ValidationException(String message) {
        super(message);
        this.errors = Collections.singletonList(message);
    }

    public ValidationException(List<String> errors) {
        super(String.join("; ", errors));
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}

// Stand-in for the host SDK's validator of a whole configuration (run after the field and row checks).
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Configuration;

@FunctionalInterface
public interface ConfigurationValidator {
    void validate(Configuration configuration) throws ValidationException;
}

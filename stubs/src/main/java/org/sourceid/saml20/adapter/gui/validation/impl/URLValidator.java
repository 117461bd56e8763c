// Stand-in for the host SDK's validator of an absolute URL.
package org.sourceid.saml20.adapter.gui.validation.impl;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class URLValidator implements FieldValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(Field field) throws ValidationException {
        String scheme = null;
        try {
            URI uri = new URI(field.getValue() == null ? "" : field.getValue().trim());
            uri.toURL();
            if (uri.getHost() != null) {
                scheme = uri.getScheme().toLowerCase();
            }
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            scheme = null;
        }
        if (scheme == null || !isAllowedScheme(scheme)) {
            throw new ValidationException("'" + field.getName() + "' must be a valid " + describe() + ".");
        }
    }

    protected boolean isAllowedScheme(String scheme) {
        return true;
    }

    protected String describe() {
        return "URL";
    }
}

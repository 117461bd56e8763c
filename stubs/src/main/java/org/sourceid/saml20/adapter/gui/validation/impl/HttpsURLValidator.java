// Stand-in for the host SDK's validator of an https URL.
package org.sourceid.saml20.adapter.gui.validation.impl;

public class HttpsURLValidator extends URLValidator {

    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isAllowedScheme(String scheme) {
        return scheme.equals("https");
    }

    @Override
    protected String describe() {
        return "HTTPS URL";
    }
}

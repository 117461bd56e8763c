// Stand-in for the host SDK's field of an encrypted (secret) text field.
package org.sourceid.saml20.adapter.conf;

public class HashedField extends Field {

    private final String plainTextValue;

    public HashedField(String name, String value, String plainTextValue) {
        super(name, value);
        this.plainTextValue = plainTextValue;
    }

    /** The secret as typed by the administrator. */
    public String getPlainTextValue() {
        return plainTextValue;
    }
}

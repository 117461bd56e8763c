// Stand-in for the host SDK's field that picks a Kerberos realm (its value is the realm id).
package org.sourceid.saml20.adapter.gui.kerberos;

import org.sourceid.saml20.adapter.gui.FieldDescriptor;

public class KerberosRealmFieldDescriptor extends FieldDescriptor {

    public KerberosRealmFieldDescriptor(String name, String description) {
        super(name, description);
    }
}

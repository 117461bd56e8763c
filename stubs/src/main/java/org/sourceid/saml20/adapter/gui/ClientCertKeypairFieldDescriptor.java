// Stand-in for the host SDK's field that picks a client certificate key pair (its value is the alias).
package org.sourceid.saml20.adapter.gui;

public class ClientCertKeypairFieldDescriptor extends FieldDescriptor {

    public ClientCertKeypairFieldDescriptor(String name, String description) {
        super(name, description);
    }
}

// Stand-in for the host's partner (SP) connection.
package org.sourceid.saml20.domain;

public class SpConnection {

    private final String entityId;
    private final String name;

    public SpConnection(String entityId, String name) {
        this.entityId = entityId;
        this.name = name;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getName() {
        return name;
    }
}

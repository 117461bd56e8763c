// Stand-in for the host's directory of partner connections.
package org.sourceid.saml20.metadata.partner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sourceid.saml20.domain.SpConnection;

public class MetadataDirectory {

    private final Map<String, SpConnection> spConnections = new ConcurrentHashMap<>();

    public void addSpConnection(SpConnection connection) {
        spConnections.put(connection.getEntityId(), connection);
    }

    /** The connection of that partner, or null when unknown. The flag is not used by the stand-in. */
    public SpConnection getSpConnection(String entityId, boolean unused) {
        return entityId == null ? null : spConnections.get(entityId);
    }
}

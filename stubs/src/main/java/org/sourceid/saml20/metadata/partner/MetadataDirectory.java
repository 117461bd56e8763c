// Stand-in for the host's directory of partner connections.
package org.sourceid.saml20.metadata.partner;

import org.sourceid.saml20.domain.SpConnection;

public class MetadataDirectory {

    /** Null: the stand-in holds no partner connections. The flag is not used by the stand-in. */
    public SpConnection getSpConnection(String entityId, boolean unused) {
        return null;
    }
}

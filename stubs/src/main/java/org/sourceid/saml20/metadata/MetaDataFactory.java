// Stand-in for the host's access to partner metadata.
package org.sourceid.saml20.metadata;

import org.sourceid.saml20.metadata.partner.MetadataDirectory;

public final class MetaDataFactory {

    private static final MetadataDirectory DIRECTORY = new MetadataDirectory();

    private MetaDataFactory() {
    }

    public static MetadataDirectory getMetadataDirectory() {
        return DIRECTORY;
    }
}

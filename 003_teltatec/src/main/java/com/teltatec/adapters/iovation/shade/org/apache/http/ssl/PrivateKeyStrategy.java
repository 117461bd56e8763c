package com.teltatec.adapters.iovation.shade.org.apache.http.ssl;

import java.net.Socket;
import java.util.Map;

public interface PrivateKeyStrategy {

    /**
     * Determines the "alias" of a private key (or private key + certificate chain) to be used for SSL
     * communication when presenting the client identity to the server.
     * @param aliases available private key aliases and their details
     * @param socket the socket the connection is made on
     * @return The alias of the private key + certificate chain to be used
     * or null to indicate that no private key should be used
     */
    String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket);

}

/*
 * Picks which private key alias to present on a socket from the candidate aliases.
 */
package com.teltatec.coreblox.shade.org.apache.http.ssl;

import java.net.Socket;
import java.util.Map;

public abstract interface PrivateKeyStrategy
{
  public abstract String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket);
}

/*
 * Answers an authentication challenge with a new request that carries credentials. authenticate
 * handles challenges from origin servers, authenticateProxy handles challenges from proxies, and
 * returning null means no retry.
 */
package com.teltatec.adapters.securid.shaded.com.squareup.okhttp;

import java.io.IOException;
import java.net.Proxy;

public abstract interface Authenticator
{
  public abstract Request authenticate(Proxy paramProxy, Response paramResponse)
    throws IOException;
  
  public abstract Request authenticateProxy(Proxy paramProxy, Response paramResponse)
    throws IOException;
}

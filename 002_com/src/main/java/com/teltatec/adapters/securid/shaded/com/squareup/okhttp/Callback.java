/*
 * Receives the outcome of an asynchronous HTTP call. onFailure gets the request and the I/O error,
 * and onResponse gets the response.
 */
package com.teltatec.adapters.securid.shaded.com.squareup.okhttp;

import java.io.IOException;

public abstract interface Callback
{
  public abstract void onFailure(Request paramRequest, IOException paramIOException);
  
  public abstract void onResponse(Response paramResponse)
    throws IOException;
}

/*
 * Offers a TypeAdapter for the requested type. By Gson convention it returns null for types it
 * does not handle.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import com.teltatec.adapters.securid.shaded.com.google.gson.reflect.TypeToken;

public abstract interface TypeAdapterFactory
{
  public abstract <T> TypeAdapter<T> create(Gson paramGson, TypeToken<T> paramTypeToken);
}

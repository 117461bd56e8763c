/*
 * Holds the single implementation in the public static INSTANCE field, which is null until
 * assigned. promoteNameToValue lets the pending property name be read as a value, for example as a
 * map key.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson.internal;

import com.teltatec.adapters.securid.shaded.com.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess
{
  public static JsonReaderInternalAccess INSTANCE;
  
  public abstract void promoteNameToValue(JsonReader paramJsonReader)
    throws IOException;
}

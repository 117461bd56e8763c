/*
 * Passed to custom deserializers so that nested elements can be handed back to the mapper for a
 * given type.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Type;

public abstract interface JsonDeserializationContext
{
  public abstract <T> T deserialize(JsonElement paramJsonElement, Type paramType)
    throws JsonParseException;
}

/*
 * Custom conversion from a parsed JSON element to T. It may use the context for nested values, and
 * it signals bad input with JsonParseException.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Type;

public abstract interface JsonDeserializer<T>
{
  public abstract T deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
    throws JsonParseException;
}

/*
 * Custom conversion from T to a JSON element, using the context for any nested objects.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Type;

public abstract interface JsonSerializer<T>
{
  public abstract JsonElement serialize(T paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext);
}

/*
 * Passed to custom serializers to convert nested objects. The Type overload keeps generic type
 * information that the one-argument form cannot see.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Type;

public abstract interface JsonSerializationContext
{
  public abstract JsonElement serialize(Object paramObject);
  
  public abstract JsonElement serialize(Object paramObject, Type paramType);
}

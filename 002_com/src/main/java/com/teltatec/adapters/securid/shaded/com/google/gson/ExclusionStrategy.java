/*
 * Lets callers tell the JSON mapper to skip chosen fields or entire classes during conversion.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

public abstract interface ExclusionStrategy
{
  public abstract boolean shouldSkipField(FieldAttributes paramFieldAttributes);
  
  public abstract boolean shouldSkipClass(Class<?> paramClass);
}

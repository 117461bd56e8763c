/*
 * Builds an instance of the given type when the mapper cannot construct it itself.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Type;

public abstract interface InstanceCreator<T>
{
  public abstract T createInstance(Type paramType);
}

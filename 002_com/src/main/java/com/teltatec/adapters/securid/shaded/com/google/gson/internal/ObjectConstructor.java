/*
 * Supplies a T without arguments so that the mapper can populate it.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson.internal;

public abstract interface ObjectConstructor<T>
{
  public abstract T construct();
}

/*
 * Maps a Java field to the property name it uses in JSON.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson;

import java.lang.reflect.Field;

public abstract interface FieldNamingStrategy
{
  public abstract String translateName(Field paramField);
}

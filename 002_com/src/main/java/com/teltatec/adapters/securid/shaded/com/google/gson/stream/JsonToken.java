/*
 * Lists the kinds of token a streaming JSON reader can report next, with END_DOCUMENT marking the
 * end of input.
 */
package com.teltatec.adapters.securid.shaded.com.google.gson.stream;

public enum JsonToken
{
  BEGIN_ARRAY,  END_ARRAY,  BEGIN_OBJECT,  END_OBJECT,  NAME,  STRING,  NUMBER,  BOOLEAN,  NULL,  END_DOCUMENT;
  
  private JsonToken() {}
}

package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** A response body read as text; empty when the response had none. */
public class GenericHttpBody {

  private final String content;

  public GenericHttpBody(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}

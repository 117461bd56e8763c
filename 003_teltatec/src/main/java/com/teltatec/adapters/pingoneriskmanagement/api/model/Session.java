package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The session the risk event belongs to.
 */
public class Session {
  private String id;

  public Session() {
  }

  public Session(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}

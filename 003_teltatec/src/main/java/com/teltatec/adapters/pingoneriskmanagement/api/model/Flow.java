package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The kind of flow the risk event belongs to.
 */
public class Flow {
  private String type;

  public Flow() {
  }

  public Flow(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}

package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * A risk policy set, referenced by id in a request and listed with its name.
 */
public class RiskPolicySet {
  private String id;
  private String name;

  public RiskPolicySet() {
  }

  public RiskPolicySet(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}

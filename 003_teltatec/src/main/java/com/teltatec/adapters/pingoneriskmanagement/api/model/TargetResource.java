/*
 * Mutable id and name pair; the no-argument constructor leaves both null, while the two-argument
 * one sets both in one step.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The application the user is signing on to.
 */
public class TargetResource {
  private String id;
  private String name;

  public TargetResource() {
  }

  public TargetResource(String id, String name) {
    this.id = id;
    this.name = name;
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

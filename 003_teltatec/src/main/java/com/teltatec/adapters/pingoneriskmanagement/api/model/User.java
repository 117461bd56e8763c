/*
 * Bean for the user of a risk event. The constructor copies one username into both id and name,
 * and it keeps the group list it is given.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.api.Group;

import java.util.List;

/**
 * The user of a risk event. The username is sent as both the id and the name.
 */
public class User {
  private String id;
  private String name;
  private String type;
  private List<Group> groups;

  public User() {
  }

  public User(String type, String username, List<Group> groups) {
    this.type = type;
    this.id = username;
    this.name = username;
    // The list reference is stored as passed, so later changes the caller makes to that list show
    // through getGroups.
    this.groups = groups;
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

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public List<Group> getGroups() {
    return groups;
  }

  public void setGroups(List<Group> groups) {
    this.groups = groups;
  }

  /**
   * The enum has a single constant, and nothing in this class converts between it and the type
   * string.
   */
  public enum Type {
    EXTERNAL
  }
}

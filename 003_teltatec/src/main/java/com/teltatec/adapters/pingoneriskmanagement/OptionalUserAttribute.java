package com.teltatec.adapters.pingoneriskmanagement;

import java.util.Arrays;

/**
 * User attributes that can be sent with a risk evaluation in addition to the username. The value
 * is what the configuration stores for a row.
 */
public enum OptionalUserAttribute {
  USER_GROUPS("User Groups", "groups");

  private final String name;
  private final String value;

  OptionalUserAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns null for a null or unknown value.
   */
  public static OptionalUserAttribute fromValue(String value) {
    return Arrays.stream(values())
        .filter(attribute -> attribute.value.equals(value))
        .findFirst()
        .orElse(null);
  }
}

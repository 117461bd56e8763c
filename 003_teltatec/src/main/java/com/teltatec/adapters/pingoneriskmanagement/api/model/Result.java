/*
 * Holds an evaluation outcome as a Level of LOW, MEDIUM or HIGH plus a string value; both stay
 * null until set.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The outcome of a risk evaluation.
 */
public class Result {
  private Level level;
  private String value;

  public Level getLevel() {
    return level;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public enum Level {
    LOW,
    MEDIUM,
    HIGH
  }
}

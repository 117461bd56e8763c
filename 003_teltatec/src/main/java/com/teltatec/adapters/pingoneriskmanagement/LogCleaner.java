package com.teltatec.adapters.pingoneriskmanagement;

/**
 * Cleans values taken from requests or responses before they are written to the log, so they
 * cannot forge log lines.
 */
public final class LogCleaner {

  private LogCleaner() {
  }

  /**
   * Replaces CR, LF and every other control character with an underscore. Null stays null.
   */
  public static String clean(String value) {
    return value == null ? null : value.replaceAll("\\p{Cntrl}", "_");
  }
}

package com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger;

/** The level an event is logged at. */
public enum LogLevel {
  ERROR,
  WARN,
  INFO,
  DEBUG,
  TRACE
}

package com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger;

/** An event to log: its level, its code and its message (a format string for the logged arguments). */
public interface LogEvent {

  LogLevel getLevel();

  String getCode();

  String getMessage();
}

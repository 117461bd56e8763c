/*
 * Wraps one SLF4J logger, named after the given class, and turns a LogEvent plus arguments into
 * one line prefixed by the event code. log checks first whether the event's level is enabled. It
 * then separates Throwables from the other arguments, formats the rest with String.format, and
 * calls the logger method for that level.
 */
package com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs events as "CODE message" at the event's level. The arguments fill the message's
 * placeholders in order; a Throwable argument is logged as the event's exception instead.
 */
public class IntegrationsLogger {

  private final Logger logger;

  public IntegrationsLogger(Class<?> clazz) {
    this.logger = LoggerFactory.getLogger(clazz);
  }

  public void log(LogEvent event, Object... args) {
    // Returning here skips the argument scan and the formatting for disabled levels.
    if (!isEnabled(event.getLevel())) {
      return;
    }
    Throwable throwable = null;
    List<Object> formatArgs = new ArrayList<>();
    if (args != null) {
      for (Object arg : args) {
        if (arg instanceof Throwable) {
          // Only the last Throwable survives; earlier ones are dropped and are not formatted into
          // the message.
          throwable = (Throwable) arg;
        } else {
          formatArgs.add(arg);
        }
      }
    }
    String message;
    try {
      message = String.format(event.getMessage(), formatArgs.toArray());
    } catch (IllegalFormatException e) {
      // A mismatch still logs: "%d items" with argument "x" fails conversion and gives "%d items
      // [x]"; too few arguments fail the same way.
      message = event.getMessage() + " " + formatArgs;
    }
    message = event.getCode() + " " + message;
    switch (event.getLevel()) {
      case ERROR:
        logger.error(message, throwable);
        break;
      case WARN:
        logger.warn(message, throwable);
        break;
      case INFO:
        logger.info(message, throwable);
        break;
      case DEBUG:
        logger.debug(message, throwable);
        break;
      // TRACE lands here, matching the default branch in isEnabled.
      default:
        logger.trace(message, throwable);
        break;
    }
  }

  private boolean isEnabled(LogLevel level) {
    switch (level) {
      case ERROR:
        return logger.isErrorEnabled();
      case WARN:
        return logger.isWarnEnabled();
      case INFO:
        return logger.isInfoEnabled();
      case DEBUG:
        return logger.isDebugEnabled();
      default:
        return logger.isTraceEnabled();
    }
  }
}

/*
 * Adapts log4j to the Log interface: getLog fetches the log4j Logger for the given class once and
 * returns an anonymous Log whose four methods pass each call straight to it, so debug checks and
 * error output follow log4j's settings for that class.
 */
package com.teltatec.adapters.pftoken.util.logging;

import org.apache.log4j.Logger;

/**
 * Gives a {@link Log} that writes through log4j under the class name.
 */
public class LogFactory {

    public static Log getLog(Class clazz) {
        final Logger logger = Logger.getLogger(clazz);
        return new Log() {
            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }

            public void debug(String message) {
                logger.debug(message);
            }

            public void error(String message) {
                logger.error(message);
            }

            public void error(String message, Throwable t) {
                logger.error(message, t);
            }
        };
    }
}

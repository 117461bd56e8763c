package com.teltatec.adapters.pftoken.util.logging;

/**
 * Logger used by the PFToken classes.
 */
public interface Log {

    boolean isDebugEnabled();

    void debug(String message);

    void error(String message);

    void error(String message, Throwable t);
}

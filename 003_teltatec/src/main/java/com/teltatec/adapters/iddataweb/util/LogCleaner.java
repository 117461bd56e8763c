package com.teltatec.adapters.iddataweb.util;

public class LogCleaner {
    private LogCleaner() {
    }

    /**
     * Replaces line breaks in a value before it is written to the log, so a user-supplied value
     * cannot start a forged log line. Null stays null.
     */
    public static String clean(String value) {
        if (value == null) {
            return null;
        }

        return value.replace('\r', '_').replace('\n', '_');
    }
}

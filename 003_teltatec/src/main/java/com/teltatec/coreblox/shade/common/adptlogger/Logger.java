package com.teltatec.coreblox.shade.common.adptlogger;

/**
 * Event methods substitute EventParameter values, hashing the sensitive ones when a salt is
 * configured. The String debug methods pass text to SLF4J unchanged.
 */
public interface Logger {

    /**
     * Writes exception message to log file
     * @param event - an event message
     * @throws IllegalArgumentException
     */
    void error(Event event) throws IllegalArgumentException;

    /**
     * Writes exception message to log file
     * @param event - an event message
     * @throws IllegalArgumentException
     */
    void warn(Event event) throws IllegalArgumentException;

    /**
     * Writes exception message to log file
     * @param event - an event message
     * @throws IllegalArgumentException
     */
    void info(Event event) throws IllegalArgumentException;

    /**
     * Writes exception message to log file
     * @param event - an event message
     * @throws IllegalArgumentException
     */
    void debug(Event event) throws IllegalArgumentException;


    /**
     * Writes debug message to log file
     * @param message string message
     * @throws IllegalArgumentException
     */
    void debug(String message) throws IllegalArgumentException;

    /**
     * Writes debug exception message to log file
     * @param message string message
     * @param throwable an exception
     * @throws IllegalArgumentException
     */
    void debug(String message, Throwable throwable) throws IllegalArgumentException;

    /**
     * Writes debug message to log file. String format is used to display additional parameters.
     * @param message format string
     * @param parameters array of parameters
     * @throws IllegalArgumentException
     */
    void debug(String message, Object[] parameters) throws IllegalArgumentException;

    /**
     * Writes exception message to log file
     * @param event - an event message
     * @throws IllegalArgumentException
     */
    void trace(Event event) throws IllegalArgumentException;

    org.slf4j.Logger getLogger();

    /**
     * AdptLogger returns the SLF4J debug flag for this logger name.
     */
    Boolean isDebugEnabled();
}

/*
 * Adapts SLF4J logging to Event objects. Each Event method first builds a formatter lazily from
 * the shared LoggerConfiguration, turns the event's template and parameters into text, and passes
 * that text with the event's exception to the named SLF4J logger. The configuration must therefore
 * be built before the first logging call, and later changes to it are not seen once the formatter
 * exists.
 */
package com.teltatec.coreblox.shade.common.adptlogger;

import org.slf4j.LoggerFactory;

public class AdptLogger implements Logger  {

    private EventMessageFormatter eventMessageFormatter;
    private LoggerConfiguration loggerConfiguration;
    private transient org.slf4j.Logger logger;

    public AdptLogger(String loggerName, LoggerConfiguration loggerConfiguration) {
        this.logger = LoggerFactory.getLogger(loggerName);
        this.loggerConfiguration = loggerConfiguration;
    }

    @Override
    public void error(Event event) throws IllegalArgumentException {
        checkConfiguration();
        String message = eventMessageFormatter.format(event);
        logger.error(message, event.getException());
    }

    @Override
    public void warn(Event event) throws IllegalArgumentException {
        checkConfiguration();
        String message = eventMessageFormatter.obfuscateParameters(event);
        logger.warn(message, event.getException());
    }

    @Override
    public void info(Event event) throws IllegalArgumentException {
        checkConfiguration();
        String message = eventMessageFormatter.format(event);
        logger.info(message, event.getException());
    }

    @Override
    public void debug(Event event) throws IllegalArgumentException {
        checkConfiguration();
        String message = eventMessageFormatter.obfuscateParameters(event);
        logger.debug(message, event.getException());
    }

    @Override
    public void debug(String message) throws IllegalArgumentException {
        checkConfiguration();
        logger.debug(message);
    }

    @Override
    public void debug(String message, Throwable throwable) throws IllegalArgumentException {
        checkConfiguration();
        logger.debug(message,throwable);
    }

    @Override
    public void debug(String message, Object[] parameters) throws IllegalArgumentException {
        checkConfiguration();
        logger.debug(message,parameters);
    }

    @Override
    public void trace(Event event) throws IllegalArgumentException {
        checkConfiguration();
        String message = eventMessageFormatter.obfuscateParameters(event);
        logger.trace(message, event.getException());
    }

    /**
     * When debug is enabled, only the debug text is written and the info event is dropped;
     * otherwise only the info event is logged.
     */
    public void logInfoOrDebug(Event infoEvent, String debugMessage) {
        if ( logger.isDebugEnabled() ) {
            logger.debug(debugMessage);
        }
        else {
            info(infoEvent);
        }
    }

    /**
     * Unlike logInfoOrDebug, the error event is logged in both cases, preceded by the debug text
     * when debug is enabled.
     */
    public void logErrorAndDebug(Event errorEvent, String debugMessage) {
        if ( logger.isDebugEnabled() ) {
            logger.debug(debugMessage);
        }
        error(errorEvent);
    }

    @Override
    public org.slf4j.Logger getLogger() {
        return logger;
    }

    public void setLogger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    @Override
    public Boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Runs on every logging call but builds the formatter only once. A non-null salt in the
     * configuration at that moment enables hashing of sensitive parameters.
     */
    private void checkConfiguration() {
        if ( this.eventMessageFormatter == null ) {
            if ( loggerConfiguration.getObfuscatorSalt() != null ) {
                Obfuscator obfuscator = new Obfuscator(loggerConfiguration.getObfuscatorSalt());
                this.eventMessageFormatter = new EventMessageFormatter(obfuscator, loggerConfiguration.getProductCode());
            }
            else {
                this.eventMessageFormatter = new EventMessageFormatter(loggerConfiguration.getProductCode());
            }
        }
    }
}

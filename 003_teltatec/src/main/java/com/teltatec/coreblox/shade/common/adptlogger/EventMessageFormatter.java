package com.teltatec.coreblox.shade.common.adptlogger;

import java.util.List;

public class EventMessageFormatter {

    private String productCode;

    private Obfuscator obfuscator;

    public EventMessageFormatter(Obfuscator obfuscator, String productCode) {
        this.obfuscator = obfuscator;
        this.productCode = productCode;
    }

    public EventMessageFormatter(String productCode) {
        this.obfuscator = null;
        this.productCode = productCode;
    }

    /**
     * Obfuscates sensitive items into hex encoded hashes and concatenates all parameters into the message format string.
     * @param event - event object
     * @return - obfuscated message string
     */
    public String obfuscateParameters(Event event) {
        // The message is treated as a String.format pattern only when there are parameters. With
        // none it is returned verbatim, so a literal '%' stays as is.
        List<EventParameter> parameters = event.getParameters();
        if ( parameters != null && parameters.size() != 0 ) {
            String eventMessage;

            // No obfuscator
            if ( this.obfuscator == null ) {
                Object[] params = new String[parameters.size()];
                for (int i = 0; i < parameters.size(); i++) {
                    params[i] = parameters.get(i).getValue();
                }
                eventMessage = String.format(event.getMessage(), params);
                return eventMessage;
            }
            // With obfuscator
            Object[] obfuscatedParameters = new Object[parameters.size()];
            for (int index = 0; index < parameters.size(); index++) {
                EventParameter parameter = parameters.get(index);
                // Sensitive values become a 64-character SHA-256 hex string; others are
                // substituted as given.
                obfuscatedParameters[index] = parameter.isSensitive() ? parameter.getValue(this.obfuscator) : parameter.getValue();
            }
            eventMessage = String.format(event.getMessage(), obfuscatedParameters);
            return eventMessage;
        }
        else {
            return event.getMessage();
        }
    }

    /**
     * Format and return message string for a format template with parameters
     * @param event - event object
     * @return - formated message string
     */
    public String format(Event event) {
        String message = obfuscateParameters(event);
        // An empty code is treated like a null one. For example, productCode "PC" and code "12"
        // give "[PC-12] msg", while no code gives "[PC] msg".
        Boolean gotEventCode = event.getCode() != null && event.getCode().length() > 0;
        if ( gotEventCode ) {
            message = String.format("[%s-%s] %s" , this.productCode ,event.getCode() , message);
        }
        else {
            message = String.format("[%s] %s" , this.productCode , message);
        }
        return message;
    }
}

/*
 * Holds one event parameter value and a flag saying whether it is sensitive.
 */
package com.teltatec.coreblox.shade.common.adptlogger;

public class EventParameter {

    private Boolean sensitive;
    private String value;

    EventParameter(String value) {
        this.value = value;
    }


    public Boolean isSensitive() {
        return sensitive;
    }

    public EventParameter setSensitive(Boolean sensitive) {
        this.sensitive = sensitive;
        return this;
    }

    public String getValue(Obfuscator obfuscator) {
        String value = this.value;;
        if ( isSensitive() ) {
            value = obfuscator.obfuscate(value);
        }
        return value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Carries a log message template, an optional code, an optional exception and an ordered list of
 * parameters that the formatter substitutes into the template with String.format. Setters return
 * this so calls chain. Parameters can be replaced wholesale or appended one at a time, each
 * flagged as sensitive or not.
 */
package com.teltatec.coreblox.shade.common.adptlogger;

import java.util.ArrayList;
import java.util.List;

public class Event  {

    private String message;

    private String code;

    private Throwable exception;

    private List<EventParameter> parameters;

    public  Event() {
    }

    public Event(String message,String code) {
        this.message = message;
        this.code = code;
    }

    public Event(String message,String code, Throwable throwable) {
        this.message = message;
        this.code = code;
        this.exception = throwable;
    }

    public Event(String message,String code, Throwable throwable,List<EventParameter> parameters) {
        this.message = message;
        this.code = code;
        this.exception = throwable;
        this.parameters = parameters;
    }

    public String getMessage() {
        return message;
    }

    public Event setMessage(String message) {
        this.message = message;
        return this;
    }

    public Throwable getException() {
        return exception;
    }

    public Event setException(Throwable exception) {
        this.exception = exception;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Event setCode(String code) {
        this.code = code;
        return this;
    }

    public List<EventParameter> getParameters() {
        return parameters;
    }

    /**
     * Keeps the given list itself rather than a copy, so later add calls modify the caller's list.
     */
    public Event setParameters(List<EventParameter> parameters) {
        this.parameters = parameters;
        return this;
    }

    /**
     * Copies the varargs into a new ArrayList, replacing any parameters set before.
     */
    public Event setParameters(EventParameter... parameters) {
        List<EventParameter> parametersList = new ArrayList<EventParameter>();
        for (EventParameter parameter : parameters ) {
            parametersList.add(parameter);
        }
        this.parameters = parametersList;
        return this;
    }

    public Event addSensitiveParameter(String parameter) {
        if ( this.parameters == null ) {
            this.parameters = new ArrayList<>();
        }
        EventParameter param = new EventParameter(parameter);
        param.setSensitive(true);
        this.parameters.add(param);
        return this;
    }

    public Event addParameter(String parameter) {
        if ( this.parameters == null ) {
            this.parameters = new ArrayList<>();
        }
        EventParameter param = new EventParameter(parameter);
        param.setSensitive(false);
        this.parameters.add(param);
        return this;
    }
}

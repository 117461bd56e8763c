// Stand-in for the host SDK's template rendering failure.
package com.teltatec.sdk.template;

public class TemplateRendererUtilException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateRendererUtilException(String message, Throwable cause) {
        super(message, cause);
    }
}

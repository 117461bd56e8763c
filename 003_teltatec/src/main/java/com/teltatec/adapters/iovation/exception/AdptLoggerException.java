package com.teltatec.adapters.iovation.exception;

/**
 * The Class AdptLoggerException.
 */
public class AdptLoggerException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The error code. */
    private String errorCode;

    /**
     * Instantiates a new adapter logger exception.
     *
     * @param message   the message
     * @param errorCode the error code
     * @param cause     the cause
     */
    public AdptLoggerException(String message, String errorCode, Throwable cause) {
        // This is the only constructor that sets errorCode. Instances built by the other three
        // start with a null code until setErrorCode is called.
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new adapter logger exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public AdptLoggerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new adapter logger exception.
     *
     * @param message the message
     */
    public AdptLoggerException(String message) {
        super(message);
    }

    /**
     * Instantiates a new adapter logger exception.
     *
     * @param cause the cause
     */
    public AdptLoggerException(Throwable cause) {
        super(cause);
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code.
     *
     * @param errorCode the new error code
     */
    public void setErrorCode(String errorCode) {
        // The code can be replaced after construction, so a caller that reads it later may see a
        // different value from the one passed in.
        this.errorCode = errorCode;
    }

}

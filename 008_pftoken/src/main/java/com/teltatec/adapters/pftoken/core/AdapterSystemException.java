package com.teltatec.adapters.pftoken.core;

/**
 * This exception is thrown in case of system fault
 * 
 */
public class AdapterSystemException extends RuntimeException {

    /**
     * Constructs a new exception with null as its detail message.
     */
    public AdapterSystemException() {
    }
    
    /**
     * Constructs a new exception with the specified detail message.
     * @param message the detail message
     */
    public AdapterSystemException(String message) {
        // Unchecked, unlike PFTokenException, so it can be thrown without being declared.
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     * @param cause the cause to throw
     */
    public AdapterSystemException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * @param message the detail message
     * @param cause the cause
     */
    public AdapterSystemException(String message, Throwable cause) {
        super(message, cause);
    }


}

package com.teltatec.adapters.pftoken.core;

/**
 * This class reflects errors that can occur during encryption/decryption or en/decoding of a message.
 * 
 */
public class PFTokenException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message the detail message
     */
    public PFTokenException(String message) {
        // Checked, and declared by every construct and parse method of the agent. Both
        // constructors need a message, so every instance carries one.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause   the cause
     */
    public PFTokenException(String message, Throwable cause) {
        super(message, cause);
    }                         
}

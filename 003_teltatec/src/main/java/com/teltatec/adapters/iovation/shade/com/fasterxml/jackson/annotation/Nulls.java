package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

/**
 * Enumeration of values indicating basic actions to take for
 * {@code null} values encountered.
 */
public enum Nulls
{
    /**
     * {@code null} values are passed to the associated property / setter as they are.
     */
    SET,

    /**
     * Property setting is skipped when {@code null} values are encountered.
     */
    SKIP,

    /**
     * Deserialization fails when {@code null} values are encountered.
     */
    FAIL,

    /**
     * {@code null} values are converted into the "empty" value of the type.
     */
    AS_EMPTY,

    /**
     * The default handling for the property is used.
     */
    DEFAULT;
}

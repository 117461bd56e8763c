package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

import java.lang.annotation.Annotation;

/**
 * Implemented by value types that hold the settings of a Jackson annotation;
 * {@link #valueFor()} returns the annotation type the value belongs to.
 */
public interface JacksonAnnotationValue<A extends Annotation>
{
    /**
     * Returns the annotation class whose settings this value holds, tying each value type to one
     * annotation.
     */
    public Class<A> valueFor();
}

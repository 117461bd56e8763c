package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for a method or field whose Map contents are
 * serialized as additional, dynamically defined properties of the
 * enclosing object.
 */
@Target({ ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonAnyGetter
{
    /**
     * Optional parameter that can be used to disable use of this annotation. 
     */
    public boolean enabled() default true;
}

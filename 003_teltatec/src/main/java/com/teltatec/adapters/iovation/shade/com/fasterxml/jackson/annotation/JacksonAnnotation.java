package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation that can be used to define annotation types
 * as "Jackson annotations", annotations that are used by
 * Jackson package (or related extension packages)
 * for configuring handling of data binding.
 * This may be used to check whether given annotation
 * is part of Jackson annotations.
 */
@Target({ ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface JacksonAnnotation
{
}

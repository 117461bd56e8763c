package com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-annotation that can be added to custom annotations so that the
 * Jackson annotations placed on the custom annotation type are applied
 * in its place when introspecting a property.
 */
@JacksonAnnotation
@Target({ ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface JacksonAnnotationsInside
{
}

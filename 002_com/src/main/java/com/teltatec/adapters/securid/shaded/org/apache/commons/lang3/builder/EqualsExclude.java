/*
 * Marker annotation for fields only, kept at runtime so reflection can read it; it has no members.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EqualsExclude {
}

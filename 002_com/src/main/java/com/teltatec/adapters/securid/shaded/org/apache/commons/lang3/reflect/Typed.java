/*
 * Contract for an object that reports a java.lang.reflect.Type through getType().
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.reflect;

import java.lang.reflect.Type;

public interface Typed<T> {
    Type getType();
}

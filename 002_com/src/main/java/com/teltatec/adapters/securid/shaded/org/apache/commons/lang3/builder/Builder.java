/*
 * Contract for an object that produces a result of type T through build().
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.builder;

public interface Builder<T> {
    T build();
}

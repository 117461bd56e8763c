/*
 * Contract for comparing this object with another T, producing a DiffResult.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.builder;

public interface Diffable<T> {
    DiffResult diff(T t);
}

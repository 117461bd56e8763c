/*
 * Contract for get(), which returns a T or fails with ConcurrentException.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.concurrent;

public interface ConcurrentInitializer<T> {
    T get() throws ConcurrentException;
}

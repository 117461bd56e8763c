/*
 * Contract for computing an output of type O from an input of type I; it may throw
 * InterruptedException.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.concurrent;

public interface Computable<I, O> {
    O compute(I i) throws InterruptedException;
}

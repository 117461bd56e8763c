/*
 * Contract for objects that report a string identifier through getId.
 */
package com.teltatec.adapters.iddataweb.shade.org.apache.hc.core5.util;

public interface Identifiable {
    String getId();
}

/*
 * Creates a fresh URLBuilder on each call, so no builder state is shared between callers.
 */
package com.teltatec.clientservices.product.coreblox.util;

/**
 * Simple {@link URLBuilder} factory.
 */
public class URLBuilderFactory {

    public URLBuilder getURLBuilder(String base) {
        return new URLBuilder(base);
    }
}

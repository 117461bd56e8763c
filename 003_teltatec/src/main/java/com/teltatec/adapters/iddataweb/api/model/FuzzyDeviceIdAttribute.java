/*
 * Builds a user attribute carrying one device identifier, with its type and its single map key
 * taken from the FUZZY_DEVICE_ID entries of the attribute catalogue.
 */
package com.teltatec.adapters.iddataweb.api.model;

import java.util.Collections;

public class FuzzyDeviceIdAttribute extends UserAttribute {
    private static final String ATTRIBUTE_TYPE = AxnAttribute.FUZZY_DEVICE_ID.getAttributeType().getValue();
    private static final String SUB_COMPONENT = AxnSubComponent.FUZZY_DEVICE_ID.getValue();

    /**
     * Creates a {@link FuzzyDeviceIdAttribute}
     *
     * @param fuzzyDeviceId device id
     */
    public FuzzyDeviceIdAttribute(String fuzzyDeviceId) {
        super(ATTRIBUTE_TYPE, Collections.singletonMap(SUB_COMPONENT, fuzzyDeviceId));
    }
}

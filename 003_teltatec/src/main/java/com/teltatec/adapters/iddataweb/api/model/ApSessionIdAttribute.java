package com.teltatec.adapters.iddataweb.api.model;

import java.util.Collections;

public class ApSessionIdAttribute extends UserAttribute {
    private static final String ATTRIBUTE_TYPE = AxnAttribute.AP_SESSION_ID.getAttributeType().getValue();
    private static final String SUB_COMPONENT = AxnSubComponent.AP_SESSION_ID.getValue();

    /**
     * Creates an {@link ApSessionIdAttribute}
     *
     * @param uuid unique id of the session
     */
    public ApSessionIdAttribute(String uuid) {
        // E.g. uuid "abc" gives type "APSessionID" with the single entry apSessionId=abc.
        super(ATTRIBUTE_TYPE, Collections.singletonMap(SUB_COMPONENT, uuid));
    }
}

/*
 * Pairs each attribute type with the set of sub-components it is built from, giving one fixed
 * catalogue from which attribute classes such as the session-id and device-id ones read their type
 * and key strings. Multi-part attributes hold their parts in a TreeSet, so iteration follows the
 * declaration order of AxnSubComponent; single-part ones use a one-element HashSet, where order
 * does not matter.
 */
package com.teltatec.adapters.iddataweb.api.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public enum AxnAttribute {
    AP_SESSION_ID(AxnAttributeType.AP_SESSION_ID, new HashSet<>(
            Collections.singletonList(AxnSubComponent.AP_SESSION_ID))),

    FUZZY_DEVICE_ID(AxnAttributeType.FUZZY_DEVICE_ID, new HashSet<>(
            Collections.singletonList(AxnSubComponent.FUZZY_DEVICE_ID))),

    /**
     * TreeSet sorts enum constants by ordinal, so iteration yields F_NAME, M_NAME, L_NAME whatever
     * order the list gives.
     */
    FULL_NAME(AxnAttributeType.FULL_NAME, new TreeSet<>(
            Arrays.asList(AxnSubComponent.F_NAME, AxnSubComponent.M_NAME, AxnSubComponent.L_NAME))),

    EMAIL(AxnAttributeType.EMAIL, new HashSet<>(
            Collections.singletonList(AxnSubComponent.EMAIL))),

    /**
     * Fifteen parts; in a TreeSet they iterate in AxnSubComponent declaration order, which here
     * matches the listed order, starting with STREET_NUMBER and ending with SUBLOCALITY_LEVEL_2.
     */
    INTERNATIONAL_ADDRESS(AxnAttributeType.INTERNATIONAL_ADDRESS, new TreeSet<>(
            Arrays.asList(AxnSubComponent.STREET_NUMBER, AxnSubComponent.ROUTE, AxnSubComponent.SUBPREMISE,
                    AxnSubComponent.LOCALITY, AxnSubComponent.NEIGHBORHOOD, AxnSubComponent.POSTAL_CODE,
                    AxnSubComponent.ADMINISTRATIVE_AREA_LEVEL_1, AxnSubComponent.COUNTRY, AxnSubComponent.PREMISE,
                    AxnSubComponent.SUBLOCALITY, AxnSubComponent.ADMINISTRATIVE_AREA_LEVEL_3,
                    AxnSubComponent.SUBLOCALITY_LEVEL_5, AxnSubComponent.SUBLOCALITY_LEVEL_4,
                    AxnSubComponent.SUBLOCALITY_LEVEL_3, AxnSubComponent.SUBLOCALITY_LEVEL_2))),

    INTERNATIONAL_TELEPHONE(AxnAttributeType.INTERNATIONAL_TELEPHONE, new TreeSet<>(
            Arrays.asList(AxnSubComponent.DIAL_CODE, AxnSubComponent.TELEPHONE))),

    /**
     * Iterates MONTH, DAY, YEAR, following declaration order, not year first.
     */
    DOB(AxnAttributeType.DOB, new TreeSet<>(
            Arrays.asList(AxnSubComponent.MONTH, AxnSubComponent.DAY, AxnSubComponent.YEAR))),

    SSN4(AxnAttributeType.SSN4, new HashSet<>(
            Collections.singletonList(AxnSubComponent.SSN4))),

    SSN9(AxnAttributeType.SSN9, new HashSet<>(
            Collections.singletonList(AxnSubComponent.SSN9))),

    /**
     * The five custom attributes differ only in type; each has the single VALUE sub-component.
     */
    CUSTOM_ATTRIBUTE_1(AxnAttributeType.CUSTOM_ATTRIBUTE_1, new HashSet<>(
            Collections.singletonList(AxnSubComponent.VALUE))),

    CUSTOM_ATTRIBUTE_2(AxnAttributeType.CUSTOM_ATTRIBUTE_2, new HashSet<>(
            Collections.singletonList(AxnSubComponent.VALUE))),

    CUSTOM_ATTRIBUTE_3(AxnAttributeType.CUSTOM_ATTRIBUTE_3, new HashSet<>(
            Collections.singletonList(AxnSubComponent.VALUE))),

    CUSTOM_ATTRIBUTE_4(AxnAttributeType.CUSTOM_ATTRIBUTE_4, new HashSet<>(
            Collections.singletonList(AxnSubComponent.VALUE))),

    CUSTOM_ATTRIBUTE_5(AxnAttributeType.CUSTOM_ATTRIBUTE_5, new HashSet<>(
            Collections.singletonList(AxnSubComponent.VALUE)));

    private AxnAttributeType attributeType;
    private Set<AxnSubComponent> subComponents;

    AxnAttribute(AxnAttributeType attributeType, Set<AxnSubComponent> subComponents) {
        this.attributeType = attributeType;
        this.subComponents = subComponents;
    }

    /**
     * Gets the {@link AxnAttributeType}.
     *
     * @return AxnAttributeType
     */
    public AxnAttributeType getAttributeType() {
        return attributeType;
    }

    /**
     * Gets the {@link Set} of {@link AxnSubComponent} objects
     *
     * @return Set of AxnSubComponent objects
     */
    public Set<AxnSubComponent> getSubComponents() {
        // Returns the set held by the constant itself, the same instance for every caller.
        return subComponents;
    }
}

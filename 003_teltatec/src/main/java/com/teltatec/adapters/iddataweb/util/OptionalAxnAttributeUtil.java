/*
 * Gathers optional values from previously chained attributes into UserAttribute objects, one per
 * attribute type. Each mapping names an incoming attribute plus the type and subcomponent it
 * fills. The value found under that incoming name is stored under the subcomponent's key in that
 * type's UserAttribute. Missing incoming attributes are only logged.
 */
package com.teltatec.adapters.iddataweb.util;

import com.teltatec.adapters.iddataweb.api.model.AxnAttributeType;
import com.teltatec.adapters.iddataweb.api.model.AxnSubComponent;
import com.teltatec.adapters.iddataweb.api.model.UserAttribute;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class OptionalAxnAttributeUtil {
    private static final AdptLogger LOG = new AdptLogger(OptionalAxnAttributeUtil.class.getName(), LoggerConfiguration.getInstance());

    private OptionalAxnAttributeUtil() {
    }

    /**
     * Returns UserAttributes in the order their types were first filled, and a type whose mappings
     * all miss produces none. The EnumMap finds the UserAttribute for each type, while the list
     * fixes the output order.
     */
    public static List<UserAttribute> getOptionalUserAttributes(Map<String, Object> chainedAttributes, List<Map.Entry<String, Map.Entry<AxnAttributeType, AxnSubComponent>>> optionalAxnAttributes) {
        List<UserAttribute> userAttributes = new ArrayList<>();
        EnumMap<AxnAttributeType, UserAttribute> userAttributeMap = new EnumMap<>(AxnAttributeType.class);

        for (Map.Entry<String, Map.Entry<AxnAttributeType, AxnSubComponent>> entry : optionalAxnAttributes) {
            String incomingAttribute = entry.getKey();
            Map.Entry<AxnAttributeType, AxnSubComponent> axnEntry = entry.getValue();
            AxnAttributeType attributeType = axnEntry.getKey();
            AxnSubComponent subComponent = axnEntry.getValue();
            Object attribute = chainedAttributes.get(incomingAttribute);
            if (attribute != null) {
                AttributeValue attributeValue = AttrValueSupport.make(attribute);
                // Created on first use and appended to the output list at the same moment, so
                // later mappings for the same type add keys to the same object.
                UserAttribute userAttribute = userAttributeMap.computeIfAbsent(attributeType, (axnAttributeType) -> {
                    UserAttribute newUserAttribute = new UserAttribute(axnAttributeType.getValue(), new HashMap());
                    userAttributes.add(newUserAttribute);
                    return newUserAttribute;
                });
                // When two mappings share a type and subcomponent, the later one overwrites the
                // earlier value.
                userAttribute.getValues().put(subComponent.getValue(), attributeValue.getValue());
                // For types whose value contains the custom attribute value, the incoming name is
                // also stored under the name key; with several such mappings for one type, the
                // last name wins.
                if (attributeType.getValue().contains(AxnAttributeType.CUSTOM_ATTRIBUTE.getValue())) {
                    userAttribute.getValues().put(AxnSubComponent.NAME.getValue(), incomingAttribute);
                }
            } else {
                logMissingChainedAttribute(incomingAttribute, attributeType, subComponent);
            }
        }

        return userAttributes;
    }

    private static void logMissingChainedAttribute(String incomingAttribute, AxnAttributeType attributeType, AxnSubComponent subComponent) {
        Event missingChainedAttributeEvent = new Event();
        String message = String.format(com.teltatec.adapters.iddataweb.adapter.support.Error.MISSING_CHAINED_ATTRIBUTE.getExceptionMessage(), attributeType.getValue() + "." + subComponent.getValue(), incomingAttribute);
        missingChainedAttributeEvent.setMessage(message);
        missingChainedAttributeEvent.setCode(com.teltatec.adapters.iddataweb.adapter.support.Error.MISSING_CHAINED_ATTRIBUTE.getLoggerCode());
        LOG.warn(missingChainedAttributeEvent);
    }
}

package com.teltatec.adapters.jamf.util;

import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class InParametersUtil {

  private InParametersUtil() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Get the device type from the input parameters.
   * @param inParameters The input parameters
   * @param devicePrefix The device type prefix
   * @return The device type
   */
  public static String getDeviceType(Map<String, Object> inParameters, String devicePrefix) {
    String deviceType = null;
    // The pieces join into one key. Returns null if there are no chained attributes or no entry
    // under devicePrefix.
    Map<String, Object> chainedAttributes = (Map) inParameters.get("com.teltatec.adapter" +
        ".input.parameter.chained" + ".attributes");
    if (null != chainedAttributes) {
      Object deviceTypeAttribute = chainedAttributes.get(devicePrefix);
      if (null != deviceTypeAttribute) {
        // The entry must be an AttributeValue, or the cast throws.
        deviceType = ((AttributeValue) deviceTypeAttribute).getValue();
      }
    }
    return deviceType;
  }
}

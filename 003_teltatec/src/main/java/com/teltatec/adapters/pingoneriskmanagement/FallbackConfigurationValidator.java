/*
 * Rejects an adapter configuration whose failure mode is set to continue with a fallback policy
 * decision but whose fallback value is left empty, reading both values through the configuration
 * field helpers on each validate call.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Validates that a fallback policy decision value is set when the fallback failure mode is selected.
 */
public class FallbackConfigurationValidator implements ConfigurationValidator {

  @Override
  public void validate(final Configuration configuration) throws ValidationException {
    final String failureMode = PingOneRiskManagementAdapterConfiguration.FailureModeField.getFailureMode(configuration);
    final String fallbackValue = PingOneRiskManagementAdapterConfiguration.FallbackValueField.getFallbackValue(configuration);

    // The mode must equal this exact label, and isBlank treats null, empty and whitespace-only
    // values alike, so a fallback of three spaces also fails.
    if ("Continue with fallback policy decision".equals(failureMode) && StringUtils.isBlank(fallbackValue)) {
      throw new ValidationException("Fallback Policy Decision Value is required if the Failure Mode is 'Continue with fallback policy decision'.");
    }
  }
}

/*
 * Rejects a configuration whose failure mode is the fallback option but whose fallback policy
 * decision value is missing; any other failure mode passes without the fallback value being
 * examined.
 */
package com.teltatec.adapters.pingone.risk;

import com.teltatec.adapters.pingone.risk.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Validate fallback configuration settings.
 */
public class FallbackConfigurationValidator implements ConfigurationValidator {
    @Override
    public void validate(Configuration configuration) throws ValidationException {

        String failureMode = PingOneRiskManagementAdapterConfiguration.FailureModeField.getFailureMode(configuration);
        String fallbackValue = PingOneRiskManagementAdapterConfiguration.FallbackValueField.getFallbackValue(configuration);

        // isBlank counts null, empty and whitespace-only as missing, so "  " fails here, while
        // failure mode "Fail" with an empty value passes.
        if (Constants.FAILURE_MODE_FALLBACK.equals(failureMode) &&
                StringUtils.isBlank(fallbackValue)) {
            throw new ValidationException(Constants.FALLBACK_VALUE_FIELD + " is required if the " +
                                Constants.FAILURE_MODE_FIELD + " is '" + Constants.FAILURE_MODE_FALLBACK + "'."
            );
        }
    }
}

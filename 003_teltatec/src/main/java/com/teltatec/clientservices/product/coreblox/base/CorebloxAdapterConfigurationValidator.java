/*
 * Checks the adapter's settings when they are saved, by having validate run three checks in a
 * fixed order: authorize fields, cookie domain, then cookie provider. Each check throws
 * ValidationException as soon as it finds a problem. So a failure in an earlier check stops the
 * later ones from running, and the admin sees only that check's errors. The authorize check
 * differs from the other two: it gathers every missing field into one exception, while the other
 * two report a single message.
 */
package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Provides validation for Manage Configuration fields of the Coreblox HTTP Adapter.
 */
public class CorebloxAdapterConfigurationValidator implements ConfigurationValidator {
    private static final AdptLogger log = new AdptLogger(CorebloxAdapterConfigurationValidator.class.getName(), LoggerConfiguration.getInstance());

    /**
     * The order of the three calls sets which error is reported first when several settings are
     * wrong at once.
     */
    public void validate(Configuration config) throws ValidationException {
        validateAuthorizeResources(config);
        validateCookieDomain(config);
        validateCookieProvider(config);
    }

    protected void validateAuthorizeResources(Configuration config) throws ValidationException {
        boolean authorizeResource = config.getAdvancedFields().getBooleanFieldValue("Perform Authorize Request");
        log.debug("authorizeResource = " + authorizeResource);
        // The instance, resource and action fields are only required when the advanced checkbox is
        // on; otherwise they are ignored entirely.
        if (authorizeResource) {
            String instance = config.getAdvancedFields().getFieldValue("Instance");
            String resource = config.getAdvancedFields().getFieldValue("Resource");
            String action = config.getAdvancedFields().getFieldValue("Action");

            log.debug("instance = " + instance);
            log.debug("resource = " + resource);
            log.debug("action = " + action);
            List<String> errors = new ArrayList<String>();
            // StringUtils.isEmpty is true for null or "", so a value made only of spaces still
            // passes.
            if (StringUtils.isEmpty(resource)) {
                errors.add("'Resource' must be configured if 'Perform Authorize Request' is checked.");
            }
            if (StringUtils.isEmpty(instance)) {
                errors.add("'Instance' must be configured if 'Perform Authorize Request' is checked.");
            }
            if (StringUtils.isEmpty(action)) {
                errors.add("'Action' must be configured if 'Perform Authorize Request' is checked.");
            }
            // Errors are thrown together so that all missing fields appear in a single message
            // rather than one per save attempt.
            if (errors.size() != 0) {
                throw new ValidationException(errors);
            }
        }
    }

    protected void validateCookieDomain(Configuration config) throws ValidationException {
        String cookieDomain = config.getFieldValue("Cookie Domain");
        // An empty domain is allowed. Otherwise a dot must appear after the first character. For
        // example, ".example.com" finds a dot at 8 and passes, "example.com" finds one at 7 and
        // passes, "example" gets -1 and fails, and ".com" also gets -1 because its only dot is at
        // index 0.
        if (cookieDomain.length() > 0 && cookieDomain.indexOf('.', 1) == -1) {
            throw new ValidationException(
                    "The field 'Cookie Domain' with value '" + cookieDomain
                            + "' must be of the format (.example.com).");
        }
    }

    protected void validateCookieProvider(Configuration config) throws ValidationException {
        String cookieProviderUrl = config.getFieldValue("Cookie Provider URL");
        // The target parameter is required only when a provider URL is set; with no URL, neither
        // field is checked.
        if (!StringUtils.isEmpty(cookieProviderUrl)) {
            String cookieProviderTarget = config.getFieldValue("Cookie Provider Target Parameter");
            if (StringUtils.isEmpty(cookieProviderTarget)) {
                throw new ValidationException("Cookie Provider Target Parameter must be configured if Cookie Provider URL is specified.");
            }
        }
    }
}

package com.teltatec.clientservices.product.coreblox.sp;

import com.teltatec.clientservices.product.coreblox.base.CorebloxAdapterConfigurationValidator;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * CoreBlox SP Adapter Configuration Text Validator.
 * <p/>
 * This class is for validating additional Configuration Text beyond what is
 * already provided by the default validation performed by the PingFederate
 * Server. It calls the super class's validate() method to perform default
 * validation and then checks the cookie domain and OpenToken settings.
 */
public class CoreBloxSpAdapterConfigurationValidator extends CorebloxAdapterConfigurationValidator {

    private static final AdptLogger log =
            new AdptLogger(CoreBloxSpAdapterConfigurationValidator.class.getName(), LoggerConfiguration.getInstance());

    /**
     * Performs validation checks on Adapter Configuration Text before it is
     * persisted by the PingFederate Server.
     * 
     * @param config
     *            Adapter configuration fields and rows before they have been
     *            saved to the persistence store.
     * @throws ValidationException
     *             Throws an exception if any field fails validation.
     */
    @Override
    public void validate(Configuration config) throws ValidationException {
        // Invoke super class's validate() to perform default validation.
        super.validate(config);

        // The first failure throws, so this order decides which error the user sees first.
        validateCookieDomainWhenTransferMethodCookieIsSet(config);
        validateOpenTokenFields(config);

        log.debug("Validated SP Configuration");
    }

    /**
     * Cookie transfer needs a cookie domain. Null and the empty string are both rejected, but
     * whitespace passes. The "Cookie" match is case-sensitive, unlike the OpenToken match below.
     */
    private void validateCookieDomainWhenTransferMethodCookieIsSet(Configuration config) throws ValidationException {
        // Assumes the field always has a value; a null here throws before any validation message.
        String openTokenTransferMethod = config.getFieldValue("Send extended attributes");
        log.debug("openTokenTransferMethod: " + openTokenTransferMethod);
        if (openTokenTransferMethod.equals("Cookie")) {
            String cookieDomain = config.getFieldValue("Cookie Domain");
            if (cookieDomain == null || "".equals(cookieDomain)) {
                throw new ValidationException(
                        "The Extended Attribute Transfer Method is set to \"Cookie\" but no Cookie Domain is set.");
            }
        }
    }

    private void validateOpenTokenFields(Configuration config) throws ValidationException {
        // Read from the advanced fields, while the cookie checks read the top-level field of the
        // same name.
        String sendExtendedAttributes =
                config.getAdvancedFields().getFieldValue("Send extended attributes");
        String openTokenName = config.getAdvancedFields().getFieldValue("OpenToken Name");
        String openTokenPassword =
                config.getAdvancedFields().getFieldValue("OpenToken Password");
        log.debug("sendExtendedAttributes: " + sendExtendedAttributes);

        // Outside OpenToken transfer, name and password are optional but must come as a pair: both
        // empty or both set.
        if (!sendExtendedAttributes.equalsIgnoreCase("OpenToken")) {
            // StringUtils.isEmpty treats null and "" alike; a value of only spaces counts as set.
            if (StringUtils.isEmpty(openTokenName) && !StringUtils.isEmpty(openTokenPassword)) {
                throw new ValidationException(
                        "OpenToken Name must be specified if OpenToken Password is not empty. "
                                + "Either specify a value for OpenToken Name or clear out the value for OpenToken Password");
            } else if (!StringUtils.isEmpty(openTokenName) && StringUtils.isEmpty(openTokenPassword)) {
                throw new ValidationException(
                        "OpenToken Password must be specified if OpenToken Name is not empty. "
                                + "Either specify a value for OpenToken Password or clear out the value for OpenToken Name");
            }
        }

        // Applies the cookie domain rule again, with the same case-sensitive "Cookie" match on the
        // top-level field.
        String openTokenTransferMethod = config.getFieldValue("Send extended attributes");
        log.debug("openTokenTransferMethod: " + openTokenTransferMethod);
        if (openTokenTransferMethod.equals("Cookie")) {
            String cookieDomain = config.getFieldValue("Cookie Domain");
            if (cookieDomain == null || "".equals(cookieDomain)) {
                throw new ValidationException(
                        "The Extended Attribute Transfer Method is set to \"Cookie\" but no Cookie Domain is set.");
            }
        }
    }

}

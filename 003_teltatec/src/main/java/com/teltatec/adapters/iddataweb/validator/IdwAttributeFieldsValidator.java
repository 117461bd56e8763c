/*
 * Validates the whole configuration. When the Verify API Endpoint value contains "flat", every
 * non-blank attribute mapping in the response mappings table must match FLAT_FORMAT_PATTERN. The
 * method builds a row predicate from isInvalidFlatFormat and throws as soon as any row matches it.
 * With any other endpoint value the table is not checked at all.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class IdwAttributeFieldsValidator implements ConfigurationValidator {
    /**
     * Matches the whole value, such as "/a$b$c": a leading slash, then exactly three non-empty
     * segments with no '$' inside, separated by two '$'. Both "/a$b" and "/a$b$c$d" fail.
     */
    private static final Pattern FLAT_FORMAT_PATTERN = Pattern.compile("/[^\\$]+\\$[^\\$]+\\$[^\\$]+");

    @Override
    public void validate(Configuration configuration) throws ValidationException {
        boolean useFlatVerifyEndpoint = configuration.getFieldValue("Verify API Endpoint").contains("flat");
        if (useFlatVerifyEndpoint) {
            Predicate<Row> invalidFormat = row -> {
                String idwAttributeFieldValue = row.getFieldValue("ID DataWeb API Attribute Mapping");
                return isInvalidFlatFormat(idwAttributeFieldValue);
            };

            if (configuration.getTable("ID DataWeb Response Mappings (optional)")
                             .getRows()
                             .stream()
                             .anyMatch(invalidFormat)) {
                throw new ValidationException(
                        "'ID DataWeb API Attribute Mapping' in 'ID DataWeb Response Mappings (optional)' must follow format '/attribute$attribute$attribute' or be empty.");
            }
        }
    }

    private boolean isInvalidFlatFormat(String fieldValue) {
        // Blank values count as valid, so a mapping row may leave this attribute empty.
        if(StringUtils.isNotBlank(fieldValue)) {
            return !FLAT_FORMAT_PATTERN.matcher(fieldValue).matches();
        }
        return false;
    }
}

/*
 * Checks a field holding ${name} placeholders: each required parameter must appear, and any other
 * placeholder must be in the optional list. Required names are first substituted away with
 * StringSubstitutor. TEMPLATE_PARAMETER_PATTERN then scans what is left, so only the leftover
 * placeholders are compared with the optional list.
 */
package com.teltatec.adapters.iddataweb.validator;

import com.teltatec.adapters.iddataweb.shade.org.apache.commons.text.StringSubstitutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

public class TemplatedFieldValidator implements FieldValidator {
    /**
     * Group 1 captures the text between "${" and the next '}', which may be empty, so "${}" yields
     * an empty name.
     */
    private static final Pattern TEMPLATE_PARAMETER_PATTERN = Pattern.compile("\\$\\{([^\\}]*)}");

    private List<String> requiredTemplatedParameters;
    private List<String> optionalTemplatedParameters;

    public TemplatedFieldValidator(List<String> requiredTemplatedParameters) {
        this(requiredTemplatedParameters, Collections.emptyList());
    }

    public TemplatedFieldValidator(List<String> requiredTemplatedParameters, List<String> optionalTemplatedParameters) {
        this.requiredTemplatedParameters = requiredTemplatedParameters;
        this.optionalTemplatedParameters = optionalTemplatedParameters;
    }

    @Override
    public void validate(Field field) throws ValidationException {
        String fieldValue = field.getValue();
        // Presence is a plain substring test for the exact "${name}" text, so a differently spaced
        // or cased name does not count.
        for (String templatedParameter : requiredTemplatedParameters) {
            if (! fieldValue.contains("${" + templatedParameter + "}")) {
                throw new ValidationException("'" + field.getName() + "' must contain each required template parameter.");
            }
        }

        // Each required name maps to itself. For required [userId], "/v/${userId}/${x}" becomes
        // "/v/userId/${x}", leaving only ${x} for the scan.
        Map<String, String> valuesMap = requiredTemplatedParameters.stream()
                .collect(Collectors.toMap(Function.identity(), Function.identity()));
        StringSubstitutor stringSubstitutor = new StringSubstitutor(valuesMap);
        fieldValue = stringSubstitutor.replace(fieldValue);

        Matcher matcher = TEMPLATE_PARAMETER_PATTERN.matcher(fieldValue);
        while(matcher.find()) {
            // A leftover ${x} passes only if x is in the optional list. With the one-argument
            // constructor's empty list, any leftover placeholder fails.
            if (! optionalTemplatedParameters.contains(matcher.group(1))) {
                throw new ValidationException("'" + field.getName() + "' must not contain any additional template parameters.");
            }
        }
    }

}

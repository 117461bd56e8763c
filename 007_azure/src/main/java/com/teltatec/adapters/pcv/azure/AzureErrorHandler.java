/*
 * Turns a failed directory call into a PasswordValidationException. If the failure carries a
 * response body that parses as a JSON object with a non-null "error" entry, the message is built
 * from that entry, the optional codes and the first description line. Otherwise the exception's
 * own message is kept. A body that cannot be parsed is logged under PAAD002 and falls back the
 * same way. Every outcome is then logged under PAAD004, and the original exception is kept as the
 * cause.
 */
package com.teltatec.adapters.pcv.azure;

import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.sdk.password.PasswordValidationException;

import java.io.IOException;
import java.util.Map;

/**
 * Maps the directory's error body ({@code error}, {@code error_description}, {@code error_codes}) to the
 * message of a PasswordValidationException; failures without such a body keep their own message.
 */
public class AzureErrorHandler implements SaasErrorHandler {

	private static final AdptLogger LOG = new AdptLogger(AzureErrorHandler.class.getName(),
			LoggerConfiguration.getInstance());
	private static final String ERROR_KEY = "error";
	private static final String ERROR_DESCRIPTION_KEY = "error_description";
	private static final String ERROR_CODES_KEY = "error_codes";

	private final JsonParser jsonParser;

	public AzureErrorHandler(final JsonParser jsonParser) {
		this.jsonParser = jsonParser;
	}

	@Override
	public PasswordValidationException buildException(final SaasServiceException e) {
		String message = e.getMessage();
		if (e.getResponseBody() != null) {
			try {
				Map<String, Object> body = jsonParser.parseObject(e.getResponseBody());
				if (body.get(ERROR_KEY) != null) {
					// The description's first line holds the reason; trace and correlation ids follow it.
					Object description = body.get(ERROR_DESCRIPTION_KEY);
					// Jackson reads error_codes as a list, so the body
					// {"error":"invalid_grant","error_codes":[50126],"error_description":"Bad
					// password.\r\nTrace ID: ..."} gives "invalid_grant [50126]: Bad password.".
					message = body.get(ERROR_KEY) + (body.get(ERROR_CODES_KEY) != null ? " " + body.get(ERROR_CODES_KEY) : "")
							+ (description != null ? ": " + description.toString().split("\\R", 2)[0] : "");
				}
			} catch (IOException | RuntimeException pe) {
				Event parseError = new Event();
				parseError.setCode("PAAD002");
				parseError.setMessage("The error response from Azure could not be read.");
				parseError.setException(pe);
				LOG.error(parseError);
			}
		}
		Event validationError = new Event();
		validationError.setCode("PAAD004");
		validationError.setMessage("Password validation failed: " + message);
		LOG.error(validationError);
		return new PasswordValidationException(message, e);
	}

}

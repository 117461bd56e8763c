/*
 * Builds the parameters for the main login form. On top of the shared entries it adds the pfPass
 * field entry, a pair of markers around the username block, and the remaining-tries count as a
 * string.
 */
package com.teltatec.adapters.securid.template;

public class FormTemplate extends SecurIdTemplate {
	public FormTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject, Boolean isSecondFactor, int remainingTries) {
		super(securIdTemplateParameterObject, "RSASecurIDIdPAdapter.form.template.html");

		String usernameOpenComment = "";
		String usernameCloseComment = "";

		// isSecondFactor is unboxed here, so passing null throws NullPointerException; when true,
		// the username markers become HTML comment delimiters, otherwise they stay empty.
		if (isSecondFactor) {
			usernameOpenComment = HTML_OPEN_COMMENT;
			usernameCloseComment = HTML_CLOSE_COMMENT;
		}

		// The count is stored as text, e.g. 3 becomes "3".
		String remainingAttempts = Integer.toString(remainingTries);

		params.put(PfVelocityParameter.PASS.getKey(), PfVelocityParameter.PASS.getValue());
		params.put(VelocityKey.USERNAME_OPEN_COMMENT.getKey(), usernameOpenComment);
		params.put(VelocityKey.USERNAME_CLOSE_COMMENT.getKey(), usernameCloseComment);
		params.put(VelocityKey.REMAINING_TRIES.getKey(), remainingAttempts);
	}
}

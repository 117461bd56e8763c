/*
 * Names the Velocity variables the templates read, and getKey gives the string used as the params
 * map key. Unlike PfVelocityParameter, this enum holds no values: they come from the request data
 * or are computed in the template classes.
 */
package com.teltatec.adapters.securid.template;

public enum VelocityKey {
	ACTION_URL("actionUrl"),
	USERNAME("username"),
	NEW_PIN_MSG("newPinMsg"),
	PIN("pin"),
	OPEN_COMMENT("openComment"),
	CLOSE_COMMENT("closeComment"),
	OPEN_COMMENT_RESETFAILED("openCommentResetFailed"),
	CLOSE_COMMENT_RESETFAILED("closeCommentResetFailed"),
	CONNECTION_NAME("connectionName"),
	ENTITY_ID("entityId"),
	USERNAME_OPEN_COMMENT("usernameOpenComment"),
	USERNAME_CLOSE_COMMENT("usernameCloseComment"),
	REMAINING_TRIES("remainingTries"),
	CSRF_KEY("csrfKey"),
	CSRF_TOKEN("csrfToken"),
	CLIENT_ID("clientId"),
	SP_ADAPTER_ID("spAdapterId");

	private String key;

	VelocityKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

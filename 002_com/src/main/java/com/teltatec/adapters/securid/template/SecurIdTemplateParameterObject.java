package com.teltatec.adapters.securid.template;

/**
 * Read-only bundle of the request values that a SecurIdTemplate turns into Velocity parameters,
 * filled through the nested Builder. Each Builder setter stores one value and returns the same
 * Builder, so calls chain. build() copies the current values into a new object. Nothing is
 * checked: unset strings stay null and unset flags stay false.
 */
public class SecurIdTemplateParameterObject {
	private String actionUrl;
	private String username;
	private boolean loginFailed;
	private boolean pinResetFailed;
	private String entityIdentifier;
	private String csrfKey;
	private String csrfToken;
	private String clientId;
	private String spAdapterId;

	/**
	 * Copies all nine builder fields at this moment. Later setter calls on the same builder do not
	 * reach an object already built: after build() followed by setUsername("b"), the first object
	 * keeps its old username.
	 */
	public SecurIdTemplateParameterObject(Builder builder) {
		this.username = builder.username;
		this.actionUrl = builder.actionUrl;
		this.loginFailed = builder.loginFailed;
		this.entityIdentifier = builder.entityIdentifier;
		this.csrfKey = builder.csrfKey;
		this.csrfToken = builder.csrfToken;
		this.clientId = builder.clientId;
		this.spAdapterId = builder.spAdapterId;
		this.pinResetFailed = builder.pinResetFailed;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getUsername() {
		return username;
	}

	public boolean isLoginFailed() {
		return loginFailed;
	}

	public boolean isPinResetFailed() {
		return pinResetFailed;
	}

	public String getEntityIdentifier() {
		return entityIdentifier;
	}

	public String getCsrfKey() {
		return csrfKey;
	}

	public String getCsrfToken() {
		return csrfToken;
	}

	public String getClientId() {
		return clientId;
	}

	public String getSpAdapterId() {
		return spAdapterId;
	}

	public static class Builder {
		private String actionUrl;
		private String username;
		private boolean loginFailed;
		private String entityIdentifier;
		private String csrfKey;
		private String csrfToken;
		private String clientId;
		private String spAdapterId;
		/**
		 * The explicit false equals the default for an unset boolean; loginFailed gets the same
		 * default implicitly.
		 */
		private boolean pinResetFailed = false;

		public Builder setActionUrl(String actionUrl) {
			this.actionUrl = actionUrl;
			return this;
		}

		public Builder setUsername(String username) {
			this.username = username;
			return this;
		}

		public Builder setLoginFailed(boolean loginFailed) {
			this.loginFailed = loginFailed;
			return this;
		}

		public Builder setEntityIdentifier(String entityIdentifier) {
			this.entityIdentifier = entityIdentifier;
			return this;
		}

		public Builder setCsrfKey(String csrfKey) {
			this.csrfKey = csrfKey;
			return this;
		}

		public Builder setCsrfToken(String csrfToken) {
			this.csrfToken = csrfToken;
			return this;
		}

		public Builder setClientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder setSpAdapterId(String spAdapterId) {
			this.spAdapterId = spAdapterId;
			return this;
		}

		public Builder setPinResetFailed(boolean pinResetFailed) {
			this.pinResetFailed = pinResetFailed;
			return this;
		}

		/**
		 * Each call returns a new object, so one builder can produce several snapshots.
		 */
		public SecurIdTemplateParameterObject build() {
			return new SecurIdTemplateParameterObject(this);
		}
	}
}

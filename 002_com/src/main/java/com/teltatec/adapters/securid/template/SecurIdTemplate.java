/*
 * Base for the page templates. Its constructor fills a map of Velocity parameters from a
 * SecurIdTemplateParameterObject and records which template file to render. Each subclass
 * constructor then adds its page's entries to that same map. The map mixes request data (action
 * URL, username, CSRF key and token, client and adapter IDs), fixed field names from
 * PfVelocityParameter, and comment markers whose values depend on the two failure flags. Callers
 * read the result through getParams and getTemplateName.
 */
package com.teltatec.adapters.securid.template;

import java.util.HashMap;
import java.util.Map;

import org.sourceid.saml20.domain.SpConnection;
import org.sourceid.saml20.metadata.MetaDataFactory;
import org.sourceid.saml20.metadata.partner.MetadataDirectory;

public abstract class SecurIdTemplate {
	/**
	 * Default values for the marker keys: markup placed between them becomes an HTML comment,
	 * while empty strings leave it in the page.
	 */
	static final String HTML_OPEN_COMMENT = "<!--";
	static final String HTML_CLOSE_COMMENT = "--!>";

	/**
	 * Package-private so subclass constructors, which run after this one, can add entries;
	 * getParams returns this same map, not a copy.
	 */
	Map<String, Object> params = new HashMap<>();
	private String templateName;

	SecurIdTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject, String templateName) {
		this.templateName = templateName;

		String openComment = HTML_OPEN_COMMENT;
		String closeComment = HTML_CLOSE_COMMENT;
		String openCommentResetFailed = HTML_OPEN_COMMENT;
		String closeCommentResetFailed = HTML_CLOSE_COMMENT;

		// A failed login clears only the openComment/closeComment pair. The reset-failed pair
		// below is set independently, so both, either or neither can be cleared.
		if (securIdTemplateParameterObject.isLoginFailed()) {
			openComment = "";
			closeComment = "";
		}

		if (securIdTemplateParameterObject.isPinResetFailed()) {
			openCommentResetFailed = "";
			closeCommentResetFailed = "";
		}

		String entityIdentifier = securIdTemplateParameterObject.getEntityIdentifier();
		MetadataDirectory metadataDirectory = MetaDataFactory.getMetadataDirectory();
		// entityId falls back to "" when no identifier was given. connectionName uses the SP
		// connection's name when the metadata directory finds one, otherwise entityId, so a null
		// identifier with no connection yields "".
		String entityId = entityIdentifier != null ? entityIdentifier : "";
		SpConnection spConn = metadataDirectory.getSpConnection(entityIdentifier, false);
		String connectionName = spConn != null ? spConn.getName() : entityId;

		params.put(VelocityKey.OPEN_COMMENT.getKey(), openComment);
		params.put(VelocityKey.CLOSE_COMMENT.getKey(), closeComment);
		params.put(VelocityKey.OPEN_COMMENT_RESETFAILED.getKey(), openCommentResetFailed);
		params.put(VelocityKey.CLOSE_COMMENT_RESETFAILED.getKey(), closeCommentResetFailed);
		params.put(VelocityKey.CONNECTION_NAME.getKey(), connectionName);
		params.put(VelocityKey.ENTITY_ID.getKey(), entityId);
		params.put(PfVelocityParameter.PF_USERNAME.getKey(), PfVelocityParameter.PF_USERNAME.getValue());
		params.put(PfVelocityParameter.OK.getKey(), PfVelocityParameter.OK.getValue());
		params.put(PfVelocityParameter.CANCEL.getKey(), PfVelocityParameter.CANCEL.getValue());
		params.put(VelocityKey.ACTION_URL.getKey(), securIdTemplateParameterObject.getActionUrl());
		params.put(VelocityKey.USERNAME.getKey(), securIdTemplateParameterObject.getUsername());
		params.put(VelocityKey.CSRF_KEY.getKey(), securIdTemplateParameterObject.getCsrfKey());
		params.put(VelocityKey.CSRF_TOKEN.getKey(), securIdTemplateParameterObject.getCsrfToken());
		params.put(VelocityKey.CLIENT_ID.getKey(), securIdTemplateParameterObject.getClientId());
		params.put(VelocityKey.SP_ADAPTER_ID.getKey(), securIdTemplateParameterObject.getSpAdapterId());
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getTemplateName() {
		return templateName;
	}
}

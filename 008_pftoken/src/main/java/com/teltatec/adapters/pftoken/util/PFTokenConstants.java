/*
 * Shared literals for the token cookie (name, path, age) and for request parameter names and
 * values, kept in one place so the agents read and write them with matching spelling.
 */
package com.teltatec.adapters.pftoken.util;

public class PFTokenConstants {
	public static final int COOKIE_AGE = 600;
	public static final String PFTOKEN_NAME = "PFTOKEN";
	public static final String COOKIE_PATH = "/";
	public static final String UTF_8_ENCODING = "UTF-8";
	public static final String EMPTY_STRING = "";
	public static final String RESUME_PATH_PARAMETER = "resumePath";
	public static final String PARTNER_SP_ENTITY_ID_PARAMETER = "partnerSpEntityId";
	public static final String PARTNER_IDP_ENTITY_ID_PARAMETER = "partnerIdpEntityId";
	public static final String FORCE_AUTH_PARAMETER = "ForceAuthn";
	public static final String IS_PASSIVE_PARAMETER = "IsPassive";
	public static final String TRUE_STRING_VALUE = "true";
	public static final String SESSION_ID_PARAMETER = "sessionID";
	public static final String ATTRIBUTE_USERID = "userId";
}

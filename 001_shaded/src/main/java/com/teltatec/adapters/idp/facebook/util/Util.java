package com.teltatec.adapters.idp.facebook.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the URLs that lead the browser from the Facebook return handler back into the adapter.
 * The adapter sends its resume URL (a relative path with its query) URL-encoded as the OAuth state parameter;
 * the handler turns it back and appends the code or the message.
 */
public class Util {

	public static final String CODE_PARAM = "code";
	public static final String ERROR_MSG_PARAM = "errorMsg";
	public static final String UNAUTH_MSG_PARAM = "unauthMsg";

	/** Decodes the state parameter into the adapter's resume path and query; a missing state gives "". */
	public static String convertStateParamToQueryParams(String state) {
		return state == null ? "" : URLDecoder.decode(state, StandardCharsets.UTF_8);
	}

	public static String generateAdapterUrl(String code, String queryParams) {
		return addParameter(queryParams, CODE_PARAM, code);
	}

	public static String generateAdapterUrlWithErrorMsg(String msg, String queryParams) {
		return addParameter(queryParams, ERROR_MSG_PARAM, msg);
	}

	public static String generateAdapterUrlWithUnauthMsg(String msg, String queryParams) {
		return addParameter(queryParams, UNAUTH_MSG_PARAM, msg);
	}

	private static String addParameter(String url, String name, String value) {
		return url + (url.contains("?") ? "&" : "?") + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}

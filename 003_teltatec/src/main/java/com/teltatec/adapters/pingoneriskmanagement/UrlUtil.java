/*
 * Strips one trailing slash from a URL, so "a//" becomes "a/"; null input throws.
 */
package com.teltatec.adapters.pingoneriskmanagement;

public final class UrlUtil {

	private UrlUtil() {
	}

	public static String trimTrailingSlash(String url) {
		String trimmedUrl = url;
		if (url.endsWith("/")) {
			trimmedUrl = url.substring(0, url.length() - 1);
		}
		return trimmedUrl;
	}
}

/*
 * Declares storage for named attributes tied to a request. A value set under a name can later be
 * read back or removed, and each call takes the request and the response.
 */
package com.teltatec.adapters.openid.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AdapterSession {

	void setAttribute(String name, Object val, HttpServletRequest req, HttpServletResponse resp);
	Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp);
	Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp);

}

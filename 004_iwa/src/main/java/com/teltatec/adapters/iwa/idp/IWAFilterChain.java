package com.teltatec.adapters.iwa.idp;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * The end of the NTLM filter: reached only once the handshake has authenticated the browser, it records the
 * authenticated user ("user@DOMAIN") in the HTTP session attribute REMOTE_USER, where the adapter reads it.
 */
public class IWAFilterChain implements FilterChain {

	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		if (httpRequest.getRemoteUser() != null) {
			httpRequest.getSession().setAttribute("REMOTE_USER", httpRequest.getRemoteUser());
		}
	}
}

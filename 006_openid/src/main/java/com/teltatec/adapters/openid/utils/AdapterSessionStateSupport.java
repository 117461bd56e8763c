/*
 * Implements AdapterSession by passing each call unchanged to one SessionStateSupport built in the
 * constructor.
 */
package com.teltatec.adapters.openid.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

public class AdapterSessionStateSupport implements AdapterSession {

	/**
	 * Created once per instance and shared by all three methods.
	 */
	private SessionStateSupport sessionStateSupport;
	
	public AdapterSessionStateSupport() {
		this.sessionStateSupport = new SessionStateSupport();
	}
	
	@Override
	public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
		return sessionStateSupport.getAttribute(name, req, resp);
	}

	@Override
	public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
		return sessionStateSupport.removeAttribute(name, req, resp);
	}

	@Override
	public void setAttribute(String name, Object val, HttpServletRequest req, HttpServletResponse resp) {
		sessionStateSupport.setAttribute(name, val, req, resp);
	}

}

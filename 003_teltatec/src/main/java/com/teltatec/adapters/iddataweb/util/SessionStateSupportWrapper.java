/*
 * Forwards each call unchanged to the SessionStateSupport given at construction, adding no state
 * or behaviour of its own.
 */
package com.teltatec.adapters.iddataweb.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

public class SessionStateSupportWrapper {
    private SessionStateSupport sessionStateSupport;

    public SessionStateSupportWrapper(SessionStateSupport sessionStateSupport) {
        this.sessionStateSupport = sessionStateSupport;
    }

    /**
     * Deprecated pass-through to the four-argument form of the wrapped store.
     */
    @Deprecated
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp) {
        this.sessionStateSupport.setAttribute(name, value, req, resp);
    }

    /**
     * Same as the deprecated form, but also hands the usedAsLoginCtx flag to the wrapped store.
     */
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp, boolean usedAsLoginCtx) {
        this.sessionStateSupport.setAttribute(name, value, req, resp, usedAsLoginCtx);
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return this.sessionStateSupport.getAttribute(name, req, resp);
    }

    /**
     * Returns whatever the wrapped store returns for the removed name.
     */
    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return this.sessionStateSupport.removeAttribute(name, req, resp);
    }
}

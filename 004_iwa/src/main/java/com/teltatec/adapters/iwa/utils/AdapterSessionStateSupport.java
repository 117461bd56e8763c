/*
 * Implements AdapterSession by passing every call, with its name, request and response unchanged,
 * to one SessionStateSupport created in the constructor, so callers depend only on the interface.
 */
package com.teltatec.adapters.iwa.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * Adapter wrapper for ping federate SessionStateSupport object.
 */
public class AdapterSessionStateSupport implements AdapterSession 
{    
    /**
     * Assigned only in the constructor, so all calls on one instance go to the same store.
     */
    private SessionStateSupport sessionStateSupport = null;
    
    public AdapterSessionStateSupport()
    {
        sessionStateSupport = new SessionStateSupport();
    }
    
    @Override
    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp)
    {
        return sessionStateSupport.getAttribute(name, req, resp);
    }

    @Override
    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp)
    {
        // Returns whatever SessionStateSupport hands back for the removed name, unchanged.
        return sessionStateSupport.removeAttribute(name, req, resp);
    }

    @Override
    public void setAttribute(String name, Object attr, HttpServletRequest req, HttpServletResponse resp)
    {
        sessionStateSupport.setAttribute(name, attr, req, resp);
    }
}

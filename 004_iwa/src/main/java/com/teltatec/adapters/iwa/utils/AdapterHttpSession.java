/*
 * Keeps adapter attributes in the servlet HttpSession: setAttribute creates the session when
 * needed, while reads and removals never create one and return null when there is none.
 */
package com.teltatec.adapters.iwa.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Adapter session kept directly in the browser's HttpSession.
 */
public class AdapterHttpSession implements AdapterSession
{
    @Override
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp)
    {
        req.getSession(true).setAttribute(name, value);
    }

    @Override
    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp)
    {
        HttpSession session = req.getSession(false);
        return session == null ? null : session.getAttribute(name);
    }

    @Override
    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp)
    {
        // removeAttribute returns the value it removed, or null when the session or the attribute
        // is absent.
        HttpSession session = req.getSession(false);
        if (session == null)
        {
            return null;
        }
        Object value = session.getAttribute(name);
        session.removeAttribute(name);
        return value;
    }
}

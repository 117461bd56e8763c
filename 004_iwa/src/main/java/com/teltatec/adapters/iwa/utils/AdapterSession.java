/*
 * Declares per-user attribute storage keyed by name, where each set, get and remove call receives
 * the current request and response so an implementation can find the user's session from them.
 */
package com.teltatec.adapters.iwa.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for adapter session storage.
 */
public interface AdapterSession
{
    public void setAttribute(String attrName, Object attrValue,
            HttpServletRequest request, HttpServletResponse response);

    public Object getAttribute(String attrName, HttpServletRequest request,
            HttpServletResponse response); 

    public Object removeAttribute(String attrName, HttpServletRequest request,
            HttpServletResponse response);
}

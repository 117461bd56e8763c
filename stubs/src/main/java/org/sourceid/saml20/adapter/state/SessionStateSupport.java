// Stand-in for the host SDK's per-browser-session state store, kept in the HttpSession.
package org.sourceid.saml20.adapter.state;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionStateSupport {

    private static final String PREFIX = SessionStateSupport.class.getName() + ".";
    private static final String LOGIN_KEYS = PREFIX + "loginContextKeys";

    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp) {
        setAttribute(name, value, req, resp, false);
    }

    /** usedAsLoginCtx: the value only lives until the current login transaction ends (see endLogin). */
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp,
                             boolean usedAsLoginCtx) {
        HttpSession session = req.getSession(true);
        session.setAttribute(PREFIX + name, value);
        if (usedAsLoginCtx) {
            loginKeys(session).add(name);
        }
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        HttpSession session = req.getSession(false);
        return session == null ? null : session.getAttribute(PREFIX + name);
    }

    /** Removes the value and returns it (null when there was none). */
    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object value = session.getAttribute(PREFIX + name);
        session.removeAttribute(PREFIX + name);
        loginKeys(session).remove(name);
        return value;
    }

    /** Called by the host when a login transaction ends: drops the values stored as login context. */
    public static void endLogin(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session != null) {
            for (String name : loginKeys(session)) {
                session.removeAttribute(PREFIX + name);
            }
            session.removeAttribute(LOGIN_KEYS);
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> loginKeys(HttpSession session) {
        Set<String> keys = (Set<String>) session.getAttribute(LOGIN_KEYS);
        if (keys == null) {
            keys = new HashSet<>();
            session.setAttribute(LOGIN_KEYS, keys);
        }
        return keys;
    }
}

// Stand-in for the host's logout endpoint that an adapter registers under a sub-path; the host runner
// serves it at /ext/<sub-path>. It ends the browser session, then redirects to the destination if one is set,
// else renders the template if one is set, else writes the default content.
package com.teltatec.adapter.support;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.sourceid.common.ResponseTemplateRenderer;

public class LogoutHandler {

    private static final Map<String, LogoutHandler> REGISTERED = new ConcurrentHashMap<>();

    private final Object adapter;
    private String redirectDestination;
    private String templateName;
    private String defaultContent;

    /** Registers the handler for logoutSubPath (leading '/' optional); a blank sub-path registers nothing. */
    public LogoutHandler(Object adapter, String logoutSubPath) {
        this.adapter = adapter;
        String subPath = normalize(logoutSubPath);
        if (!subPath.isEmpty()) {
            REGISTERED.put(subPath, this);
        }
    }

    public void setRedirectDestination(String redirectDestination) {
        this.redirectDestination = redirectDestination;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setDefaultContent(String defaultContent) {
        this.defaultContent = defaultContent;
    }

    /** The handler registered for that sub-path, or null. */
    public static LogoutHandler forSubPath(String subPath) {
        return REGISTERED.get(normalize(subPath));
    }

    public void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        if (isNotBlank(redirectDestination)) {
            resp.sendRedirect(redirectDestination);
        } else if (isNotBlank(templateName)) {
            ResponseTemplateRenderer.getInstance().render(req, resp, templateName, Collections.emptyMap());
        } else {
            resp.setContentType("text/html;charset=UTF-8");
            resp.getWriter().write(defaultContent == null ? "" : defaultContent);
        }
    }

    private static String normalize(String subPath) {
        String path = subPath == null ? "" : subPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

// Stand-in for the host's per-request tracking id (the same id for every call within one request).
package org.sourceid.util.log.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.common.IDGenerator;

public final class TrackingIdSupport {

    private static final String ATTRIBUTE = TrackingIdSupport.class.getName();

    private TrackingIdSupport() {
    }

    public static String generateTrackingId(HttpServletRequest req, HttpServletResponse resp) {
        String id = (String) req.getAttribute(ATTRIBUTE);
        if (id == null) {
            id = "tid:" + IDGenerator.rndAlphaNumeric(16);
            req.setAttribute(ATTRIBUTE, id);
        }
        return id;
    }
}

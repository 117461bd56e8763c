// Stand-in for the host SDK's page renderer: Velocity templates from the classpath folder template/.
package com.teltatec.sdk.template;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.common.ResponseTemplateRenderer;

public final class TemplateRendererUtil {

    private TemplateRendererUtil() {
    }

    public static void render(HttpServletRequest req, HttpServletResponse resp, String templateName,
                              Map<String, Object> params) throws TemplateRendererUtilException {
        try {
            ResponseTemplateRenderer.getInstance().render(req, resp, templateName, params);
        } catch (IOException e) {
            throw new TemplateRendererUtilException(e.getMessage(), e);
        }
    }
}

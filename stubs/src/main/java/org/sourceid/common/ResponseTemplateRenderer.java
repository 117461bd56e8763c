// Stand-in for the host's page renderer: Velocity templates from the classpath folder template/.
package org.sourceid.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class ResponseTemplateRenderer {

    private static final ResponseTemplateRenderer INSTANCE = new ResponseTemplateRenderer();

    private final VelocityEngine engine;

    private ResponseTemplateRenderer() {
        Properties properties = new Properties();
        properties.setProperty("resource.loaders", "classpath");
        properties.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        properties.setProperty("resource.default_encoding", "UTF-8");
        engine = new VelocityEngine(properties);
        engine.init();
    }

    public static ResponseTemplateRenderer getInstance() {
        return INSTANCE;
    }

    public void render(HttpServletRequest req, HttpServletResponse resp, String templateName, Map<String, Object> params)
            throws IOException {
        render(resp, templateName, params);
    }

    /** Writes template/templateName as an HTML page, with each params entry as $key. */
    public void render(HttpServletResponse resp, String templateName, Map<String, Object> params) throws IOException {
        Template template;
        try {
            template = engine.getTemplate("template/" + templateName, "UTF-8");
        } catch (VelocityException e) {
            throw new IOException("Cannot load template " + templateName + ": " + e.getMessage(), e);
        }
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = resp.getWriter();
        try {
            template.merge(new VelocityContext(params), writer);
        } catch (VelocityException e) {
            throw new IOException("Cannot render template " + templateName + ": " + e.getMessage(), e);
        }
        writer.flush();
    }
}

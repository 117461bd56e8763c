// Stand-in for the host's HTTP-POST binding: an auto-submitting HTML form.
package org.sourceid.websso.bindings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.teltatec.common.util.HTMLEncoder;

public final class FormPost {

    private FormPost() {
    }

    public static void post(String url, Map<String, String> params, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html;charset=UTF-8");
        resp.setHeader("Cache-Control", "no-cache, no-store");
        PrintWriter out = resp.getWriter();
        out.println("<html><body onload=\"document.forms[0].submit()\">");
        out.println("<form method=\"post\" action=\"" + HTMLEncoder.encode(url) + "\">");
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.println("<input type=\"hidden\" name=\"" + HTMLEncoder.encode(param.getKey()) + "\" value=\""
                    + HTMLEncoder.encode(param.getValue()) + "\"/>");
        }
        out.println("<noscript><input type=\"submit\" value=\"Continue\"/></noscript>");
        out.println("</form></body></html>");
        out.flush();
    }
}

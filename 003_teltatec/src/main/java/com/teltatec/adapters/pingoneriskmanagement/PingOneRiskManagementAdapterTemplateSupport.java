/*
 * Detects the browser's device-profile post-back and renders the HTML page that collects the
 * profile. The template receives the adapter's resume path as its form action, plus the same
 * parameter name that isSubmitDeviceProfileRequest checks for. The rendered page therefore posts
 * back into the adapter, and that next request is recognized as a submission.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.sdk.locale.LanguagePackMessages;
import com.teltatec.sdk.locale.LocaleUtil;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;

public class PingOneRiskManagementAdapterTemplateSupport {

    public static boolean isSubmitDeviceProfileRequest(HttpServletRequest req) {
        // Only the parameter's presence is checked, so even an empty value counts as a submitted
        // profile.
        return req.getParameter("pingone.risk.device.profile") != null;
    }

    public static void renderDeviceProfileTemplate(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters, int deviceProfilingTimeout) throws AuthnAdapterException {
        Map<String, Object> params = new HashMap<>();
        // Messages are looked up from the "pingone-risk-management-messages" pack in the locale
        // taken from the request.
        LanguagePackMessages languagePackMessages = new LanguagePackMessages("pingone-risk-management-messages", LocaleUtil.getUserLocale(req));
        params.put("languagePackMessages", languagePackMessages);
        // If the resume path is absent from inParameters, a null action is passed to the template.
        params.put("action", inParameters.get("com.teltatec.adapter.input.parameter.resume.path"));
        params.put("deviceProfilingTimeout", deviceProfilingTimeout);
        params.put("submitDeviceProfile", "pingone.risk.device.profile");
        try {
            TemplateRendererUtil.render(req, resp, "pingone.risk.management.template.html", params);
        } catch (TemplateRendererUtilException e) {
            // Rendering failures are rethrown as AuthnAdapterException, the checked type this
            // method declares.
            throw new AuthnAdapterException(e);
        }
    }
}

// Stand-in for the host SDK's SP-side single sign-on context (subject attributes, authn context, target URL).
package org.sourceid.saml20.adapter.sp.authn;

import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class SsoContext {

    private final Map<String, AttributeValue> subjectAttrs;
    private final String authenticationContext;
    private String targetResourceUrl;

    public SsoContext(Map<String, AttributeValue> subjectAttrs, String authenticationContext, String targetResourceUrl) {
        this.subjectAttrs = subjectAttrs;
        this.authenticationContext = authenticationContext;
        this.targetResourceUrl = targetResourceUrl;
    }

    public Map<String, AttributeValue> getSubjectAttrs() {
        return subjectAttrs;
    }

    public String getAuthenticationContext() {
        return authenticationContext;
    }

    public String getTargetResourceUrl() {
        return targetResourceUrl;
    }

    /** Changes where the user lands after SSO. */
    public void setTargetResourceUrl(String targetResourceUrl) {
        this.targetResourceUrl = targetResourceUrl;
    }
}

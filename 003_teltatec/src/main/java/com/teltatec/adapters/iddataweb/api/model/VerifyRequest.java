/*
 * Holds the body of an ID DataWeb verify call, written to JSON under the keys given in the field
 * annotations; all three values come from the constructor and there are no setters.
 */
package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VerifyRequest {
    @JsonProperty("credential")
    private String credential;

    /**
     * The wire key is "appID" with a capital ID.
     */
    @JsonProperty("appID")
    private String appId;

    @JsonProperty("userAttributes")
    private List<UserAttribute> userAttributes;

    /**
     * The list is kept as passed, not copied.
     */
    public VerifyRequest(String credential, String appId, List<UserAttribute> userAttributes) {
        this.credential = credential;
        this.appId = appId;
        this.userAttributes = userAttributes;
    }

    public String getCredential() {
        return credential;
    }

    public String getAppId() {
        return appId;
    }

    public List<UserAttribute> getUserAttributes() {
        return userAttributes;
    }
}

/*
 * Holds the fields of a trust-device request body; the JsonProperty annotations fix each JSON key,
 * so serialising an instance with Jackson yields the keys asi, apikey, credential, appID and
 * userAttributes.
 */
package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.shade.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TrustDeviceRequest {
    @JsonProperty("asi")
    private String asi;
    
    @JsonProperty("apikey")
    private String apiKey;

    @JsonProperty("credential")
    private String credential;

    /**
     * The JSON key is appID, capitalised differently from the field, so renaming the field leaves
     * the wire name unchanged.
     */
    @JsonProperty("appID")
    private String appId;
    
    @JsonProperty("userAttributes")
    private List<UserAttribute> userAttributes;

    public TrustDeviceRequest(String asi, String apiKey, String credential, String appId, List<UserAttribute> userAttributes) {
        this.asi = asi;
        this.apiKey = apiKey;
        this.credential = credential;
        this.appId = appId;
        // Stores the caller's list reference as is, so later changes to that list show up in this
        // request.
        this.userAttributes = userAttributes;
    }

    public String getAsi() {
        return asi;
    }

    public void setAsi(String asi) {
        this.asi = asi;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<UserAttribute> getUserAttributes() {
        return userAttributes;
    }

    public void setUserAttributes(List<UserAttribute> userAttributes) {
        this.userAttributes = userAttributes;
    }
}

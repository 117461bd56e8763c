package com.teltatec.adapters.jamf.client.model;

import com.teltatec.adapters.jamf.shade.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The Jamf Pro token response: the bearer token and its expiry (ISO-8601 with zone). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

  private String token;
  private String expires;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getExpires() {
    return expires;
  }

  public void setExpires(String expires) {
    this.expires = expires;
  }
}

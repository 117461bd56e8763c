/*
 * Bean for a successful token endpoint reply, adding the access token and its lifetime to
 * ApiResponse.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The access token issued by the token endpoint; expiresIn is in seconds.
 */
public class TokenResponse extends ApiResponse {
  @JsonProperty("access_token")
  private String accessToken;
  /**
   * A primitive long, so a reply without expires_in leaves 0 here rather than null.
   */
  @JsonProperty("expires_in")
  private long expiresIn;

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public long getExpiresIn() {
    return expiresIn;
  }

  public void setExpiresIn(long expiresIn) {
    this.expiresIn = expiresIn;
  }
}

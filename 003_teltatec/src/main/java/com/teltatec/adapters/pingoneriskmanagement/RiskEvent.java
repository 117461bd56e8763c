/*
 * Holds what is known about one authentication attempt (network, user, device, target resource,
 * flow and session data) for RiskEvaluationTranslator to send for evaluation. Instances are
 * assembled with the nested Builder and expose only getters, so once built the fields are not
 * reassigned. Any field the builder was not given is null.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import java.util.Map;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class RiskEvent {

  private String ipAddress;
  private String username;
  private DeviceProfile deviceProfile;
  private String targetResourceId;
  private String targetResourceName;
  private String flowType;
  private String sessionId;
  private String sharingType;
  /**
   * Keyed by OptionalUserAttribute. The translator reads only USER_GROUPS from it and calls
   * isEmpty on it, so the map must be non-null when a request is translated.
   */
  private Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes;

  /**
   * Copies the builder's fields by reference, so the optional attribute map is shared with the
   * builder and with whoever supplied it, not copied.
   */
  public RiskEvent(final Builder builder) {
    this.ipAddress = builder.ipAddress;
    this.username = builder.username;
    this.deviceProfile = builder.deviceProfile;
    this.targetResourceId = builder.targetResourceId;
    this.targetResourceName = builder.targetResourceName;
    this.flowType = builder.flowType;
    this.sessionId = builder.sessionId;
    this.sharingType = builder.sharingType;
    this.optionalUserAttributes = builder.optionalUserAttributes;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public String getUsername() {
    return username;
  }

  public DeviceProfile getDeviceProfile() {
    return deviceProfile;
  }

  public String getTargetResourceId() {
    return targetResourceId;
  }

  public String getTargetResourceName() {
    return targetResourceName;
  }

  public String getFlowType() {
    return flowType;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getSharingType() {
    return sharingType;
  }

  public Map<OptionalUserAttribute, AttributeValue> getOptionalUserAttributes() {
    return optionalUserAttributes;
  }

  /**
   * Mutable collector for RiskEvent's fields; each setter returns the builder for chaining, and a
   * repeated call to the same setter overwrites the earlier value. build can be called more than
   * once, and each call produces a new RiskEvent from the current values.
   */
  public static class Builder {

    private String ipAddress;
    private String username;
    private DeviceProfile deviceProfile;
    private String targetResourceId;
    private String targetResourceName;
    private String flowType;
    private String sessionId;
    private String sharingType;
    private Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes;

    public Builder() {

    }

    public Builder setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
      return this;
    }

    public Builder setUsername(String username) {
      this.username = username;
      return this;
    }

    public Builder setDeviceProfile(DeviceProfile deviceProfile) {
      this.deviceProfile = deviceProfile;
      return this;
    }

    public Builder setTargetResourceId(String targetResourceId) {
      this.targetResourceId = targetResourceId;
      return this;
    }

    public Builder setTargetResourceName(String targetResourceName) {
      this.targetResourceName = targetResourceName;
      return this;
    }

    public Builder setFlowType(String flowType) {
      this.flowType = flowType;
      return this;
    }

    public Builder setSessionId(String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public Builder setSharingType(String sharingType) {
      this.sharingType = sharingType;
      return this;
    }

    public Builder setOptionalUserAttributes(
        Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes) {
      this.optionalUserAttributes = optionalUserAttributes;
      return this;
    }

    public RiskEvent build() {

      return new RiskEvent(this);
    }
  }
}

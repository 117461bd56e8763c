/*
 * Can be filled in two ways: the public no-argument constructor with setters, or the nested
 * Builder, whose chained setters collect values that build() hands to the private constructor. Any
 * field never set stays null. Origin is stored as a String, so the nested Origin enum's single
 * constant has to be turned into text before it is set.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The risk event sent for evaluation and read back for feedback.
 */
public class Event {
  private String ip;
  private User user;
  private Browser browser;
  private TargetResource targetResource;
  private Flow flow;
  private Session session;
  private String completionStatus;
  private String sharingType;
  private String origin;

  public Event() {
  }

  /**
   * Copies each builder field once, so later builder calls do not change an Event already built,
   * though nested objects such as the User are shared by reference.
   */
  private Event(final Builder builder) {
    this.ip = builder.ip;
    this.user = builder.user;
    this.browser = builder.browser;
    this.targetResource = builder.targetResource;
    this.flow = builder.flow;
    this.session = builder.session;
    this.completionStatus = builder.completionStatus;
    this.sharingType = builder.sharingType;
    this.origin = builder.origin;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(final String ip) {
    this.ip = ip;
  }

  public User getUser() {
    return user;
  }

  public void setUser(final User user) {
    this.user = user;
  }

  public Browser getBrowser() {
    return browser;
  }

  public void setBrowser(final Browser browser) {
    this.browser = browser;
  }

  public TargetResource getTargetResource() {
    return targetResource;
  }

  public void setTargetResource(final TargetResource targetResource) {
    this.targetResource = targetResource;
  }

  public Flow getFlow() {
    return flow;
  }

  public void setFlow(final Flow flow) {
    this.flow = flow;
  }

  public Session getSession() {
    return session;
  }

  public void setSession(final Session session) {
    this.session = session;
  }

  public String getCompletionStatus() {
    return completionStatus;
  }

  public void setCompletionStatus(final String completionStatus) {
    this.completionStatus = completionStatus;
  }

  public String getSharingType() {
    return sharingType;
  }

  public void setSharingType(final String sharingType) {
    this.sharingType = sharingType;
  }

  public String getOrigin() {
    return origin;
  }

  public void setOrigin(final String origin) {
    this.origin = origin;
  }

  /**
   * Where the event comes from.
   */
  public enum Origin {
    /**
     * The only origin defined here; the origin fields take a string, not this type.
     */
    PF_RISK_IK
  }

  /**
   * One builder can call build() several times, each call giving a new Event with the values set
   * so far.
   */
  public static class Builder {
    private String ip;
    private User user;
    private Browser browser;
    private TargetResource targetResource;
    private Flow flow;
    private Session session;
    private String completionStatus;
    private String sharingType;
    private String origin;

    public Builder setIp(final String ip) {
      this.ip = ip;
      return this;
    }

    public Builder setUser(final User user) {
      this.user = user;
      return this;
    }

    public Builder setBrowser(final Browser browser) {
      this.browser = browser;
      return this;
    }

    public Builder setTargetResource(final TargetResource targetResource) {
      this.targetResource = targetResource;
      return this;
    }

    public Builder setFlow(final Flow flow) {
      this.flow = flow;
      return this;
    }

    public Builder setSession(final Session session) {
      this.session = session;
      return this;
    }

    public Builder setCompletionStatus(final String completionStatus) {
      this.completionStatus = completionStatus;
      return this;
    }

    public Builder setSharingType(final String sharingType) {
      this.sharingType = sharingType;
      return this;
    }

    public Builder setOrigin(final String origin) {
      this.origin = origin;
      return this;
    }

    /**
     * Fields left unset are null in the resulting Event.
     */
    public Event build() {
      return new Event(this);
    }
  }
}

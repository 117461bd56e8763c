package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.annotation.JsonValue;

/**
 * The body of an event update: the event object itself.
 */
public class RiskEventRequest implements ApiRequest {
  private final Event event;

  public RiskEventRequest(Event event) {
    this.event = event;
  }

  @JsonValue
  public Event getEvent() {
    return event;
  }
}

/*
 * Holds a risk evaluation read from the API through setters: its id, its Result and the event it
 * covers. Fields the response lacks stay null.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * A risk evaluation as the risk API returns it.
 */
public class RiskEvaluationResponse extends ApiResponse {
  private String id;
  private Result result;
  private Event event;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

  public Event getEvent() {
    return event;
  }

  public void setEvent(Event event) {
    this.event = event;
  }
}

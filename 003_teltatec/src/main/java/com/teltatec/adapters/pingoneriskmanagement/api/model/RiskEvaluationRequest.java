package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The body of a new risk evaluation. The policy set is left out when not set.
 */
public class RiskEvaluationRequest implements ApiRequest {
  private final Event event;
  private RiskPolicySet riskPolicySet;

  public RiskEvaluationRequest(Event event) {
    this.event = event;
  }

  public Event getEvent() {
    return event;
  }

  public RiskPolicySet getRiskPolicySet() {
    return riskPolicySet;
  }

  public void setRiskPolicySet(RiskPolicySet riskPolicySet) {
    this.riskPolicySet = riskPolicySet;
  }
}

/*
 * Maps the policy set list, in which the sets sit in an array inside the "_embedded" object;
 * callers reach it as getEmbedded().getRiskPolicySets().
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.shade.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The risk policy sets of an environment, listed under "_embedded".
 */
public class RiskPolicySetsResponse extends ApiResponse {
  /**
   * Without this mapping the getter would bind the key "embedded" and miss "_embedded".
   */
  @JsonProperty("_embedded")
  private Embedded embedded;

  public Embedded getEmbedded() {
    return embedded;
  }

  public void setEmbedded(Embedded embedded) {
    this.embedded = embedded;
  }

  public static class Embedded {
    private List<RiskPolicySet> riskPolicySets;

    public List<RiskPolicySet> getRiskPolicySets() {
      return riskPolicySets;
    }

    public void setRiskPolicySets(List<RiskPolicySet> riskPolicySets) {
      this.riskPolicySets = riskPolicySets;
    }
  }
}

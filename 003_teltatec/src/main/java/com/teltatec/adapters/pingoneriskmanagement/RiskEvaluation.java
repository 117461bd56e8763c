/*
 * Carries the outcome of one risk evaluation as RiskEvaluationTranslator builds it: the API's
 * evaluation id, the level and value from the response's result, and the attributes that the
 * configured mappings pick out of the raw response JSON.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import java.util.Map;

public class RiskEvaluation {

  private String id;
  /**
   * Name of the result's level enum constant. It is null when the response had no result, and
   * riskValue follows the same rule.
   */
  private String riskLevel;
  private String riskValue;
  private Map<String, Object> apiResponseAttributes;

  public RiskEvaluation(String id, String riskLevel, String riskValue,
      Map<String, Object> apiResponseAttributes) {
    this.id = id;
    this.riskLevel = riskLevel;
    this.riskValue = riskValue;
    this.apiResponseAttributes = apiResponseAttributes;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRiskLevel() {
    return riskLevel;
  }

  public void setRiskLevel(String riskLevel) {
    this.riskLevel = riskLevel;
  }

  public String getRiskValue() {
    return riskValue;
  }

  public void setRiskValue(String riskValue) {
    this.riskValue = riskValue;
  }

  public Map<String, Object> getApiResponseAttributes() {
    return apiResponseAttributes;
  }

  public void setApiResponseAttributes(
      Map<String, Object> apiResponseAttributes) {
    this.apiResponseAttributes = apiResponseAttributes;
  }
}

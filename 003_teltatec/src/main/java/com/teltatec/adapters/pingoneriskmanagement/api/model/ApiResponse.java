package com.teltatec.adapters.pingoneriskmanagement.api.model;

/**
 * The common base for all P1RiskManagementAdapter API responses.
 */
public abstract class ApiResponse {
  /**
   * Raw JSON text of the response; null until setJson is called.
   */
  protected String json;

  public void setJson(final String json) {
    this.json = json;
  }

  public String getJson() {
    return json;
  }

}

/*
 * Holds the fields sent as the JSON body of a fraud-check request. DefaultIovationApiClient builds
 * one per call and serializes it with Jackson, where each @JsonProperty sets the key name.
 */
package com.teltatec.adapters.iovation.api;

import com.teltatec.adapters.iovation.shade.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * request body schema for API: /subs/{subscriberId}/checks
 *
 */
public class CheckTransactionRiskRequestBody {

  @JsonProperty("accountCode")
  private String accountCode;

  @JsonProperty("blackbox")
  private String blackbox;

  @JsonProperty("statedIp")
  private String statedIp;

  /**
   * Nested object of extra transaction data. The connection test passes an empty map, which
   * serializes as {}.
   */
  @JsonProperty("transactionInsight")
  private Map<String, Object> transactionInsight;

  /**
   * DefaultIovationApiClient fills this with the configured integration point rather than with a
   * value chosen per request.
   */
  @JsonProperty("type")
  private String type;

  /**
   * The map reference is stored as given, so any later change the caller makes to it shows up in
   * the serialized body.
   */
  public CheckTransactionRiskRequestBody(String accountCode, String blackbox, String statedIp,
                                         Map<String, Object> transactionInsight, String type) {
    this.accountCode = accountCode;
    this.blackbox = blackbox;
    this.statedIp = statedIp;
    this.transactionInsight = transactionInsight;
    this.type = type;
  }

  public String getAccountCode() {
    return accountCode;
  }

  public void setAccountCode(String accountCode) {
    this.accountCode = accountCode;
  }

  public String getBlackbox() {
    return blackbox;
  }

  public void setBlackbox(String blackbox) {
    this.blackbox = blackbox;
  }

  public String getStatedIp() {
    return statedIp;
  }

  public void setStatedIp(String statedIp) {
    this.statedIp = statedIp;
  }

  public Map<String, Object> getTransactionInsight() {
    return transactionInsight;
  }

  public void setTransactionInsight(Map<String, Object> transactionInsight) {
    this.transactionInsight = transactionInsight;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

}

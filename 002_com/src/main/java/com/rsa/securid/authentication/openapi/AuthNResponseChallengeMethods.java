package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The challenges of a CHALLENGE response. The client must complete one of the challenge method sets.
 */
public class AuthNResponseChallengeMethods {
  @SerializedName("challenges")
  private List<ChallengeMethodSet> challenges = new ArrayList<>();

  @ApiModelProperty(required = true, value = "")
  public List<ChallengeMethodSet> getChallenges() {
    return challenges;
  }
}

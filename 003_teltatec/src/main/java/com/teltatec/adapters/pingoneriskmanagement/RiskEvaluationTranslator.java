/*
 * Converts between the adapter's RiskEvent and the risk API's wire models in both directions.
 * translateToRequest turns a RiskEvent into an evaluation request event and takes the user groups
 * from the optional user attributes. translateFromResponse reduces a response to a RiskEvaluation
 * and applies the configured attribute mappings to the response's raw JSON. The class holds no
 * state and cannot be instantiated.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.Group;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Browser;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Event;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Flow;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Result;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationRequest;
import com.teltatec.adapters.pingoneriskmanagement.api.model.RiskEvaluationResponse;
import com.teltatec.adapters.pingoneriskmanagement.api.model.Session;
import com.teltatec.adapters.pingoneriskmanagement.api.model.TargetResource;
import com.teltatec.adapters.pingoneriskmanagement.api.model.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

public class RiskEvaluationTranslator {

  private RiskEvaluationTranslator() {

  }

  public static RiskEvaluationRequest translateToRequest(RiskEvent riskEvent) {

    // New events are always marked IN_PROGRESS with a fixed origin, and RiskService.feedbackRisk
    // is what later sets another completion status. The user is sent as type EXTERNAL, and its
    // group list is null when no groups are known.
    Event event = new Event.Builder()
        .setIp(riskEvent.getIpAddress())
        .setUser(new User(
            User.Type.EXTERNAL.name(),
            riskEvent.getUsername(),
            getUserGroups(riskEvent)))
        .setBrowser(Browser.from(riskEvent.getDeviceProfile()))
        .setTargetResource(new TargetResource(
            riskEvent.getTargetResourceId(),
            riskEvent.getTargetResourceName()))
        .setFlow(new Flow(riskEvent.getFlowType()))
        .setSession(new Session(riskEvent.getSessionId())).setCompletionStatus(CompletionStatus.IN_PROGRESS.name())
        .setSharingType(riskEvent.getSharingType())
        .setOrigin(Event.Origin.PF_RISK_IK.name())
        .build();

    return new RiskEvaluationRequest(event);
  }

  public static RiskEvaluation translateFromResponse(
      RiskEvaluationResponse riskEvaluationResponse,
      Map<String, String> apiResponseMappings) {

    String id = riskEvaluationResponse.getId();

    // A response without a result still translates: level and value stay null while the id and
    // mapped attributes are filled.
    Result result = riskEvaluationResponse.getResult();
    String riskLevel = null;
    String riskValue = null;
    if (result != null) {
      riskLevel = result.getLevel().name();
      riskValue = result.getValue();
    }

    String json = riskEvaluationResponse.getJson();
    Map<String, Object> apiResponseAttributes =
        ApiResponseMapper.map(apiResponseMappings, json);

    return new RiskEvaluation(id, riskLevel, riskValue, apiResponseAttributes);
  }

  /**
   * Turns each value of the USER_GROUPS attribute into a Group, so the values admins and staff
   * give two groups. Returns null, not an empty list, when the attribute is absent or the map is
   * empty.
   */
  private static List<Group> getUserGroups(RiskEvent riskEvent) {
    Map<OptionalUserAttribute, AttributeValue> optionalUserAttributes = riskEvent.getOptionalUserAttributes();
    if ((!optionalUserAttributes.isEmpty()) &&
        (optionalUserAttributes.containsKey(OptionalUserAttribute.USER_GROUPS))) {
      return riskEvent.getOptionalUserAttributes()
          .get(OptionalUserAttribute.USER_GROUPS)
          .getValuesAsCollection()
          .stream()
          .map(Group::new)
          .collect(Collectors.toList());
    }

    return null;
  }

}

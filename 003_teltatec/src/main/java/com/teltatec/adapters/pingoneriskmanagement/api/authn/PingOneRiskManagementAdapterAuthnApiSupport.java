package com.teltatec.adapters.pingoneriskmanagement.api.authn;

import com.teltatec.sdk.api.authn.model.AuthnState;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A support class to manage the lifecycle of {@link AuthnState}s for this adapter. */
public class PingOneRiskManagementAdapterAuthnApiSupport {

  /** Map of {@link AuthnState} status values to {@link AuthnStateSpec} instances. */
  private static final Map<String, AuthnStateSpec<?>> STATE_SPEC_MAP = new LinkedHashMap<>();

  static {
    // Keyed by status so the action lookup below can find a spec from a status string. Only the
    // device-profile-required status is registered, and LinkedHashMap keeps registration order for
    // getAuthnStateSpecs.
    STATE_SPEC_MAP.put(StateSpec.DEVICE_PROFILE_REQUIRED.getStatus(), StateSpec.DEVICE_PROFILE_REQUIRED);
  }

  /** Helper class for creating, writing, and parsing {@link AuthnState}s. */
  private final AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();

  /**
   * Returns the list of {@link AuthnStateSpec} instances that are managed and used by this adapter.
   *
   * @return the list of {@link AuthnStateSpec} instances that are managed and used by this adapter.
   */
  public static List<AuthnStateSpec<?>> getAuthnStateSpecs() {
    // Returns a new list on each call, so callers cannot change the registered specs through it.
    return new ArrayList<>(STATE_SPEC_MAP.values());
  }

  /**
   * Checks if the request is a valid adapter state POST request for this adapter.
   *
   * <p>A return value of {@code true} indicates that this adapter supports the requested Action ID
   * and that the submitted data matches the supported data for that Action ID.
   *
   * @param req the incoming HTTP request being tested
   * @param resp the outgoing HTTP response
   * @param status the expected next {@link AuthnState}
   * @return {@code true} if the request is a valid POST request.
   * @throws IOException if there is a problem while parsing the response data
   */
  public boolean isValidP1RiskManagementAdapterAuthnApiPost(
      final HttpServletRequest req, final HttpServletResponse resp, final String status)
      throws IOException {
    // The allowed action IDs and model classes come from the spec registered for this status.
    return authnApiSupport.isValidAuthnApiPostRequest(
        req, resp, getExpectedActionIdToModelMapping(status));
  }

  /**
   * Checks if the current request is requesting the submit device profile action.
   *
   * @param req the incoming HTTP Servlet Request
   * @return {@code true} if the request is submitting a device profile
   */
  public boolean isSubmitDeviceProfileRequest(final HttpServletRequest req) {
    return ActionSpec.SUBMIT_DEVICE_PROFILE.isRequested(req);
  }

  /**
   * Writes the device profile required response for this adapter.
   *
   * @param req the incoming HTTP Servlet request
   * @param resp the outgoing HTTP Servlet response
   * @param deviceProfilingTimeoutInMillis the device profiling timeout in milliseconds
   * @throws IOException if there is a problem while writing the response data
   */
  public void writeDeviceProfileRequiredResponse(final HttpServletRequest req,
      final HttpServletResponse resp, final int deviceProfilingTimeoutInMillis) throws IOException {
    final CustomDeviceProfileRequired model = new CustomDeviceProfileRequired(deviceProfilingTimeoutInMillis);
    // Uses the DEVICE_PROFILE_REQUIRED spec, so the written state offers the submit-device-profile
    // action bound to SubmitDeviceProfile.
    final AuthnState<CustomDeviceProfileRequired> authnState =
        authnApiSupport.makeAuthnState(req, StateSpec.DEVICE_PROFILE_REQUIRED, model);
    authnApiSupport.writeAuthnStateResponse(req, resp, authnState);
  }

  /**
   * Helper method to return a {@link Map} of action-id to action-model for the specified {@link
   * AuthnState} status.
   *
   * @param status the {@link AuthnState} status
   * @return the {@link Map} of action-id to action-model
   */
  private Map<String, Class<?>> getExpectedActionIdToModelMapping(final String status) {
    // Built fresh on each call; if two actions shared an ID, the later one would replace the
    // earlier.
    final Map<String, Class<?>> actionIdToModelMapping = new HashMap<>();

    // An unregistered status returns null here, and the call below then throws
    // NullPointerException instead of returning an empty map.
    final AuthnStateSpec<?> authnStateSpec = STATE_SPEC_MAP.get(status);
    authnStateSpec
        .getActions()
        .forEach(action -> actionIdToModelMapping.put(action.getId(), action.getModelClass()));

    return actionIdToModelMapping;
  }
}

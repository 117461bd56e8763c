/*
 * Connects the adapter to the SDK's authentication API helper. A static registry maps status
 * strings to the plugin's state specs. Incoming API POSTs are validated against the actions that
 * the spec for a given status allows, by turning those actions into an action-id-to-model-class
 * map for the SDK. The class also detects the continue-authentication action and writes the
 * device-profile-required state, carrying the script URL and timeout, back to the client.
 */
package com.teltatec.adapters.iddataweb.authn.api;

import com.teltatec.adapters.iddataweb.authn.api.state.CustomDeviceProfileRequired;
import com.teltatec.adapters.iddataweb.authn.api.state.StateSpec;
import com.teltatec.sdk.api.authn.common.CommonActionSpec;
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

public class IdwAdapterAuthnApiSupport {

    /**
     * A LinkedHashMap keeps registration order, so getAuthnStateSpecs lists specs in the order the
     * static block adds them; that block adds one.
     */
    private static final Map<String, AuthnStateSpec<?>> STATE_SPEC_MAP = new LinkedHashMap<>();

    static {
        STATE_SPEC_MAP.put(StateSpec.DEVICE_PROFILE_REQUIRED.getStatus(), StateSpec.DEVICE_PROFILE_REQUIRED);
    }

    private AuthnApiSupport authnApiSupport = AuthnApiSupport.getDefault();

    public boolean isValidAuthnApiPost(
            HttpServletRequest req, HttpServletResponse resp, String status) throws IOException {
        return authnApiSupport.isValidAuthnApiPostRequest(req, resp, getExpectedActionIdToModelMapping(status));
    }

    public boolean isContinueAuthenticationRequest(HttpServletRequest req) {
        // equals is called on the constant, so a request with no action id yields false.
        return CommonActionSpec.CONTINUE_AUTHENTICATION.getId().equals(authnApiSupport.getActionId(req));
    }

    /**
     * Returns a List of all AuthnStateSpec objects used within the plugin.
     *
     * @return A List of all AuthnStateSpec objects used within the plugin.
     */
    public static List<AuthnStateSpec<?>> getAuthnStateSpecs() {
        // A new list is built on each call, so a caller changing it leaves the registry untouched.
        return new ArrayList<>(STATE_SPEC_MAP.values());
    }

    private Map<String, Class<?>> getExpectedActionIdToModelMapping(String status) {
        Map<String, Class<?>> actionIdToModelMapping = new HashMap<>();
        // An unregistered status gives null here, and the next line then throws
        // NullPointerException.
        AuthnStateSpec<?> authnStateSpec = STATE_SPEC_MAP.get(status);
        authnStateSpec.getActions()
                .forEach(
                        (action) -> {
                            // For the device-profile status this puts the continue-authentication
                            // id, mapped to its model class, which is the action StateSpec adds.
                            actionIdToModelMapping.put(action.getId(), action.getModelClass());
                        });
        return actionIdToModelMapping;
    }

    public void writeDeviceProfileRequiredResponse(HttpServletRequest req, HttpServletResponse resp,
                                                   String deviceProfilingScriptUrl, int deviceProfilingTimeoutMillis)
            throws IOException {
        CustomDeviceProfileRequired model = new CustomDeviceProfileRequired();
        model.setDeviceProfilingScriptUrl(deviceProfilingScriptUrl);
        model.setDeviceProfilingTimeoutMillis(deviceProfilingTimeoutMillis);
        // The profiling type is fixed here rather than passed in by the caller.
        model.setDeviceProfilingType("IDW");

        AuthnState<CustomDeviceProfileRequired> authnState =
                authnApiSupport.makeAuthnState(req, StateSpec.DEVICE_PROFILE_REQUIRED, model);

        authnApiSupport.writeAuthnStateResponse(req, resp, authnState);
    }
}

// Stand-in for the host SDK's authentication JSON API support.
//
// Rules of this stand-in:
// - A request is an API request when its Content-Type media type is application/json (any method).
// - The action id of an API POST is the value of the request header "X-Authn-Action" (nothing else is read).
// - The action's model is the JSON request body. Malformed JSON is an IOException; JSON that does not fit the
//   model (unknown property, wrong type) is an AuthnErrorException.
// - A state is written as one JSON object: {"status": <state status>, <the model's properties>,
//   "_links": {<action id>: {"href": <this request's URL>}, ...}}. Errors are written with status 400 as
//   {"code": ..., "message": ..., "details": [...]}.
package com.teltatec.sdk.api.authn.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teltatec.sdk.api.authn.exception.AuthnErrorException;
import com.teltatec.sdk.api.authn.model.AuthnError;
import com.teltatec.sdk.api.authn.model.AuthnState;
import com.teltatec.sdk.api.authn.spec.AuthnActionSpec;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

public class AuthnApiSupport {

    public static final String ACTION_ID_HEADER = "X-Authn-Action";

    private static final AuthnApiSupport DEFAULT = new AuthnApiSupport();
    private static final String BODY_ATTRIBUTE = AuthnApiSupport.class.getName() + ".body";

    private final ObjectMapper mapper = new ObjectMapper();

    public static AuthnApiSupport getDefault() {
        return DEFAULT;
    }

    public boolean isApiRequest(HttpServletRequest req) {
        String contentType = req.getContentType();
        return contentType != null && contentType.split(";")[0].trim().equalsIgnoreCase("application/json");
    }

    /** The value of the X-Authn-Action header, or null. */
    public String getActionId(HttpServletRequest req) {
        String actionId = req.getHeader(ACTION_ID_HEADER);
        return actionId == null || actionId.trim().isEmpty() ? null : actionId.trim();
    }

    /**
     * true when the posted action is one of expectedActions (action id to model class, null = no body) and its
     * body fits the model; otherwise writes a 400 error response and returns false.
     */
    public boolean isValidAuthnApiPostRequest(HttpServletRequest req, HttpServletResponse resp,
                                              Map<String, Class<?>> expectedActions) throws IOException {
        String actionId = getActionId(req);
        if (actionId == null || !expectedActions.containsKey(actionId)) {
            writeErrorResponse(req, resp, new AuthnError("INVALID_ACTION_ID",
                    "The action '" + actionId + "' is not allowed in the current state.",
                    new ArrayList<>(expectedActions.keySet())));
            return false;
        }
        Class<?> modelClass = expectedActions.get(actionId);
        if (modelClass != null) {
            try {
                deserializeAsModel(req, modelClass);
            } catch (AuthnErrorException e) {
                writeErrorResponse(req, resp, e.getValidationError());
                return false;
            } catch (IOException e) {
                writeErrorResponse(req, resp, new AuthnError("INVALID_JSON", "The request body is not valid JSON.",
                        Collections.singletonList(e.getMessage())));
                return false;
            }
        }
        return true;
    }

    public <M> AuthnState<M> makeAuthnState(HttpServletRequest req, AuthnStateSpec<M> spec, M model) {
        return new AuthnState<>(spec, model, req.getRequestURL().toString());
    }

    public void writeAuthnStateResponse(HttpServletRequest req, HttpServletResponse resp, AuthnState<?> state)
            throws IOException {
        ObjectNode json = mapper.createObjectNode();
        json.put("status", state.getSpec().getStatus());
        if (state.getModel() != null) {
            json.setAll((ObjectNode) mapper.valueToTree(state.getModel()));
        }
        ObjectNode links = json.putObject("_links");
        for (AuthnActionSpec<?> action : state.getSpec().getActions()) {
            links.putObject(action.getId()).put("href", state.getSelfUrl());
        }
        writeJson(resp, HttpServletResponse.SC_OK, json);
    }

    /** Parses the JSON request body (read once per request) into modelClass; an empty body is {}. */
    public <T> T deserializeAsModel(HttpServletRequest req, Class<T> modelClass) throws AuthnErrorException, IOException {
        String body = (String) req.getAttribute(BODY_ATTRIBUTE);
        if (body == null) {
            body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            req.setAttribute(BODY_ATTRIBUTE, body);
        }
        try {
            return mapper.readValue(body.trim().isEmpty() ? "{}" : body, modelClass);
        } catch (JsonParseException e) {
            throw e;
        } catch (JsonMappingException e) {
            throw new AuthnErrorException(new AuthnError("VALIDATION_ERROR",
                    "The request body does not fit the action.", Collections.singletonList(e.getOriginalMessage())));
        }
    }

    public void writeErrorResponse(HttpServletRequest req, HttpServletResponse resp, AuthnError error)
            throws IOException {
        writeJson(resp, HttpServletResponse.SC_BAD_REQUEST, mapper.valueToTree(error));
    }

    private void writeJson(HttpServletResponse resp, int status, Object json) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(mapper.writeValueAsString(json));
        resp.getWriter().flush();
    }
}

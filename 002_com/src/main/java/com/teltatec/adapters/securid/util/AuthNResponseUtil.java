/*
 * Converts AuthNResponse objects to and from JSON text through one shared JSON instance, set up
 * once in the static block with a Gson that writes null fields.
 */
package com.teltatec.adapters.securid.util;

import com.teltatec.adapters.securid.shaded.com.google.gson.Gson;
import com.rsa.securid.authentication.JSON;
import com.rsa.securid.authentication.openapi.AuthNResponse;

public class AuthNResponseUtil {

    private static final JSON json;
    static {
        json = new JSON();
        // configure gson to serialize null values
        Gson gson = JSON.createGson().serializeNulls().create();
        json.setGson(gson);
    }

    public static String serialize(AuthNResponse authNResponse) {
        return json.serialize(authNResponse);
    }

    public static AuthNResponse deserialize(String json) {
        // The parameter shadows the static field, so the class name is needed to reach the shared
        // converter.
        return AuthNResponseUtil.json.deserialize(json, AuthNResponse.class);
    }

}

package com.rsa.securid.authentication;

import com.teltatec.adapters.securid.shaded.com.google.gson.Gson;
import com.teltatec.adapters.securid.shaded.com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Serializes the request and response models to and from JSON with Gson.
 */
public class JSON {
    private Gson gson;

    public JSON() {
        gson = createGson().create();
    }

    /**
     * @return the builder every JSON instance starts from
     */
    public static GsonBuilder createGson() {
        return new GsonBuilder();
    }

    public JSON setGson(Gson gson) {
        this.gson = gson;
        return this;
    }

    /**
     * Serialize the given Java object into JSON string.
     *
     * @param obj Object
     * @return String representation of the JSON
     */
    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Deserialize the given JSON string to Java object.
     *
     * @param <T>        Type
     * @param body       The JSON string, may be null
     * @param returnType The type to deserialize into
     * @return The deserialized Java object, null for a null body
     */
    public <T> T deserialize(String body, Type returnType) {
        return gson.fromJson(body, returnType);
    }
}

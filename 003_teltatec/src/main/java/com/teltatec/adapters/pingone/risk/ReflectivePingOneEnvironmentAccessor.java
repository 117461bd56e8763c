/*
 * Wraps a PingOne environment accessor class that is loaded by name at run time instead of being
 * referenced directly. The constructor builds one accessor from the connection field value and
 * looks up four methods once, three taking no arguments and one taking a boolean; each getter then
 * invokes its stored Method on that single instance and casts the result to String. Lookup
 * failures surface as IllegalStateException during construction, call failures as
 * RuntimeException, except getAccessToken, which rethrows whatever the accessor itself threw.
 */
package com.teltatec.adapters.pingone.risk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectivePingOneEnvironmentAccessor {
    private final Object pingOneEnvironmentAccessor;
    private final Method getEnvironmentId;
    private final Method getAuthenticationEndpoint;
    private final Method getManagementEndpoint;
    private final Method getAccessToken;

    public ReflectivePingOneEnvironmentAccessor(String connEnvFieldValue) {
        try {
            // Create a PingOneEnvironmentAccessor
            final Class<?> clazz = Class.forName("com.teltatec.access.PingOneEnvironmentAccessor");
            final Constructor<?> constructor = clazz.getConstructor(String.class);
            pingOneEnvironmentAccessor = constructor.newInstance(connEnvFieldValue);
            // Get the methods we will be invoking
            getEnvironmentId = clazz.getMethod("getEnvironmentId");
            getAuthenticationEndpoint = clazz.getMethod("getAuthenticationEndpoint", boolean.class);
            getManagementEndpoint = clazz.getMethod("getManagementEndpoint");
            getAccessToken = clazz.getMethod("getAccessToken");
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException |
                 IllegalAccessException | InvocationTargetException e) {
            // Any failure to find the class, constructor or a method, or to build the instance,
            // ends construction here, so a constructed wrapper always has all four Methods
            // resolved.
            throw new IllegalStateException(e);
        }
    }

    public String getEnvironmentId() {
        try {
            return (String) getEnvironmentId.invoke(pingOneEnvironmentAccessor);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The accessor's own exception remains reachable as the cause of the wrapped
            // InvocationTargetException.
            throw new RuntimeException(e);
        }
    }

    public String getAuthenticationEndpoint(boolean withEnvironment) {
        try {
            return (String) getAuthenticationEndpoint.invoke(pingOneEnvironmentAccessor, withEnvironment);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public String getManagementEndpoint() {
        try {
            return (String) getManagementEndpoint.invoke(pingOneEnvironmentAccessor);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }


    public String getAccessToken() throws Throwable {
        try {
            return (String) getAccessToken.invoke(pingOneEnvironmentAccessor);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers receive the exact exception the accessor
            // threw, which is why this method declares Throwable.
            throw e.getTargetException();
        }
    }
}

/*
 * The HTTP verbs a GenericHttpRequest can carry; ApacheHttpRequestBuilder4 has a case for each.
 */
package com.teltatec.integrations.coreblox.http.wrapper.abstraction;

public enum GenericHttpRequestMethod {
	GET, POST, DELETE, PATCH, PUT;
}

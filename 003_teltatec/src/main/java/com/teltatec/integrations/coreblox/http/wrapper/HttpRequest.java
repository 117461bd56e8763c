/*
 * Holds a client-specific request object as Object, so implementations cast it back to their own
 * type.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

public interface HttpRequest {
	public Object getRequest();
}

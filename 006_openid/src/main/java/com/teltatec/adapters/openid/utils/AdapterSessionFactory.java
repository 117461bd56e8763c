package com.teltatec.adapters.openid.utils;

/**
 * Gives the session store the adapter and the consumer application share: the host's SessionStateSupport, through
 * AdapterSessionStateSupport (HttpHelper reads the same values with a SessionStateSupport).
 */
public class AdapterSessionFactory {

	public static AdapterSession getAdapterSession() {
		return new AdapterSessionStateSupport();
	}
}

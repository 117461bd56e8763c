package com.teltatec.adapters.pftoken.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What a PFToken carries once read: timestamp, optional session ID and logout result, and the
 * attributes.
 */
public class PFTokenValue {

	private Date timestamp;
	private String sessionID;
	private Boolean logoutResult;
	private Map attributes = new HashMap();

	public PFTokenValue(Date timestamp, String sessionID, Boolean logoutResult) {
		this.timestamp = timestamp;
		this.sessionID = sessionID;
		this.logoutResult = logoutResult;
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public Map getAttributes() {
		return attributes;
	}

	public String getSessionID() {
		return sessionID;
	}

	public Boolean getLogoutResult() {
		return logoutResult;
	}
}

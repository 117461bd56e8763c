package com.teltatec.adapters.pingoneriskmanagement.api;

/**
 * A group the user belongs to, as sent in the risk event.
 */
public class Group {
	private String name;

	public Group() {
	}

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

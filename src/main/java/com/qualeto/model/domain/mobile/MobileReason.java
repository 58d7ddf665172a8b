package com.qualeto.model.domain.mobile;

/**
 * Why an item is shown to the reader, e.g. a followed user liked it; user may be null.
 */
public class MobileReason {
	private MobileUser user;
	private String description;

	/**
	 * No public constructor or setters, so values come only from reading JSON.
	 */
	MobileReason() {
	}

	public MobileUser getUser() {
		return user;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "MobileReason [user=" + user + ", description=" + description + "]";
	}
}

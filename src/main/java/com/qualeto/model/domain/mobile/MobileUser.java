package com.qualeto.model.domain.mobile;

/**
 * A user; a null screenName marks an anonymous user.
 */
public class MobileUser {
	private String name;
	private String screenName;
	private String imageName;

	MobileUser() {
	}

	/**
	 * No argument is checked; a null screenName makes this an anonymous user.
	 */
	public MobileUser(String name, String screenName, String imageName) {
		this.name = name;
		this.screenName = screenName;
		this.imageName = imageName;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getImageName() {
		return imageName;
	}

	@Override
	public String toString() {
		return "MobileUser [name=" + name + ", screenName=" + screenName + ", imageName=" + imageName + "]";
	}
}

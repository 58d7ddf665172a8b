package com.qualeto.model.domain.mobile;

/**
 * A user and whether the login user follows them.
 */
public class MobileUserInfo {
	private MobileUser user;
	private boolean followedByLoginUser;

	MobileUserInfo() {
	}

	public MobileUserInfo(MobileUser user, boolean followedByLoginUser) {
		this.user = user;
		this.followedByLoginUser = followedByLoginUser;
	}

	public MobileUser getUser() {
		return user;
	}

	public boolean isFollowedByLoginUser() {
		return followedByLoginUser;
	}

	/**
	 * Mutable so following or unfollowing can update this object in place; the user itself does
	 * not change.
	 */
	public void setFollowedByLoginUser(boolean followedByLoginUser) {
		this.followedByLoginUser = followedByLoginUser;
	}

	@Override
	public String toString() {
		return "MobileUserInfo [user=" + user + ", followedByLoginUser=" + followedByLoginUser + "]";
	}
}

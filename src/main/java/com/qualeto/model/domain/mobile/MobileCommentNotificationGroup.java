package com.qualeto.model.domain.mobile;

import java.util.List;

/**
 * A comment of the login user and who liked it.
 */
public class MobileCommentNotificationGroup {
	private MobileCommentDetail detail;
	/**
	 * likeCount in detail is held separately and is not derived from the size of this list.
	 */
	private List<MobileUser> likedUsers;

	MobileCommentNotificationGroup() {
	}

	public MobileCommentNotificationGroup(MobileCommentDetail detail, List<MobileUser> likedUsers) {
		this.detail = detail;
		this.likedUsers = likedUsers;
	}

	public MobileCommentDetail getDetail() {
		return detail;
	}

	public List<MobileUser> getLikedUsers() {
		return likedUsers;
	}

	@Override
	public String toString() {
		return "MobileCommentNotificationGroup [detail=" + detail + ", likedUsers=" + likedUsers + "]";
	}
}

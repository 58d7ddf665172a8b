package com.qualeto.model.domain.mobile;

/**
 * A comment with its like count and whether the login user likes it.
 */
public class MobileCommentDetail {
	private MobileComment comment;
	private long likeCount;
	private boolean likedByLogin;

	MobileCommentDetail() {
	}

	public MobileCommentDetail(MobileComment comment, long likeCount, boolean likedByLogin) {
		this.comment = comment;
		this.likeCount = likeCount;
		this.likedByLogin = likedByLogin;
	}

	public MobileComment getComment() {
		return comment;
	}

	public long getLikeCount() {
		return likeCount;
	}

	/**
	 * Like count and flag can be changed so a like or unlike updates this object in place; the
	 * comment itself has no setter.
	 */
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isLikedByLogin() {
		return likedByLogin;
	}

	public void setLikedByLogin(boolean likedByLogin) {
		this.likedByLogin = likedByLogin;
	}

	@Override
	public String toString() {
		return "MobileCommentDetail [comment=" + comment + ", likeCount=" + likeCount + ", likedByLogin="
				+ likedByLogin + "]";
	}
}

package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * A Weibo comment on an item; qualetoScreenName is the commenter's account here, null if none.
 */
public class MobileWeiboComment {
	private String weiboName;
	private String weiboAvatar;
	/**
	 * Null when the commenter has no account here.
	 */
	private String qualetoScreenName;
	private String content;
	private Date commentTime;

	MobileWeiboComment() {
	}

	/**
	 * Three String arguments come first in this order; swapping them still compiles.
	 */
	public MobileWeiboComment(String weiboName, String weiboAvatar, String qualetoScreenName, String content,
			Date commentTime) {
		this.weiboName = weiboName;
		this.weiboAvatar = weiboAvatar;
		this.qualetoScreenName = qualetoScreenName;
		this.content = content;
		this.commentTime = commentTime;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public String getWeiboAvatar() {
		return weiboAvatar;
	}

	public String getQualetoScreenName() {
		return qualetoScreenName;
	}

	public String getContent() {
		return content;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	@Override
	public String toString() {
		return "MobileWeiboComment [weiboName=" + weiboName + ", weiboAvatar=" + weiboAvatar + ", qualetoScreenName="
				+ qualetoScreenName + ", content=" + content + ", commentTime=" + commentTime + "]";
	}
}

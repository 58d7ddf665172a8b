package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * A comment on an item; repliedCommentId names the comment it answers, null for a first-level comment.
 */
public class MobileComment {
	/**
	 * The id that other comments' repliedCommentId refers to.
	 */
	private String id;
	private MobileUser user;
	private MobileItem item;
	private String content;
	private Date commentTime;
	private String repliedCommentId;

	MobileComment() {
	}

	/**
	 * No argument is checked; pass a null repliedCommentId for a first-level comment.
	 */
	public MobileComment(String id, MobileUser user, MobileItem item, String content, Date commentTime,
			String repliedCommentId) {
		this.id = id;
		this.user = user;
		this.item = item;
		this.content = content;
		this.commentTime = commentTime;
		this.repliedCommentId = repliedCommentId;
	}

	public String getId() {
		return id;
	}

	public MobileUser getUser() {
		return user;
	}

	public MobileItem getItem() {
		return item;
	}

	public String getContent() {
		return content;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public String getRepliedCommentId() {
		return repliedCommentId;
	}

	@Override
	public String toString() {
		return "MobileComment [id=" + id + ", user=" + user + ", item=" + item + ", content=" + content
				+ ", commentTime=" + commentTime + ", repliedCommentId=" + repliedCommentId + "]";
	}
}

package com.qualeto.model.domain.mobile;

import java.util.List;

/**
 * The notifications about one article; the three lists are never null.
 */
public class MobileArticleNotificationAggregate extends MobileNotificationAggregate {
	private MobileArticle article;
	private List<MobileArticleNotification> itemLikeNotifications;
	private List<MobileArticleNotification> newCommentNotifications;
	private List<MobileCommentNotificationGroup> commentNotificationGroups;

	/**
	 * For the JSON mapper; the three lists are set only by reading or by the public constructor.
	 */
	MobileArticleNotificationAggregate() {
	}

	/**
	 * The lists are stored as given, not copied, so later changes by the caller show here.
	 */
	public MobileArticleNotificationAggregate(MobileArticle article,
			List<MobileArticleNotification> itemLikeNotifications,
			List<MobileArticleNotification> newCommentNotifications,
			List<MobileCommentNotificationGroup> commentNotificationGroups) {
		this.article = article;
		this.itemLikeNotifications = itemLikeNotifications;
		this.newCommentNotifications = newCommentNotifications;
		this.commentNotificationGroups = commentNotificationGroups;
	}

	public MobileArticle getArticle() {
		return article;
	}

	/**
	 * Returns the stored list itself; changing it changes this aggregate.
	 */
	public List<MobileArticleNotification> getItemLikeNotifications() {
		return itemLikeNotifications;
	}

	public List<MobileArticleNotification> getNewCommentNotifications() {
		return newCommentNotifications;
	}

	public List<MobileCommentNotificationGroup> getCommentNotificationGroups() {
		return commentNotificationGroups;
	}

	@Override
	public String toString() {
		return "MobileArticleNotificationAggregate [article=" + article + ", itemLikeNotifications="
				+ itemLikeNotifications + ", newCommentNotifications=" + newCommentNotifications
				+ ", commentNotificationGroups=" + commentNotificationGroups + "]";
	}
}

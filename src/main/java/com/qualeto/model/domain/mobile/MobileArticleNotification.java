package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * Notification about an item: AT, COMMENT, ITEM_LIKE and COMMENT_LIKE are always of this class.
 */
public class MobileArticleNotification extends MobileNotification {
	private MobileItem item;

	MobileArticleNotification() {
	}

	/**
	 * type is not checked against the article kinds listed above.
	 */
	public MobileArticleNotification(MobileNotificationType type, MobileUser eventUser, Date time, MobileItem item) {
		super(type, eventUser, time);
		this.item = item;
	}

	public MobileItem getItem() {
		return item;
	}

	@Override
	public String toString() {
		return "MobileArticleNotification [item=" + item + ", toString()=" + super.toString() + "]";
	}
}

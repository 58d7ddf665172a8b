package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * The user liked a comment on the update's article.
 */
public class MobileCommentLikeUpdate extends MobileUpdate {

	MobileCommentLikeUpdate() {
	}

	/**
	 * Carries only who and when; MobileUpdateInfo pairs it with its article.
	 */
	public MobileCommentLikeUpdate(MobileUser user, Date actionTime) {
		super(user, actionTime);
	}
}

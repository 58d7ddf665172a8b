package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * The user commented on the update's article.
 */
public class MobileCommentUpdate extends MobileUpdate {

	MobileCommentUpdate() {
	}

	/**
	 * Carries only who and when; MobileUpdateInfo pairs it with its article.
	 */
	public MobileCommentUpdate(MobileUser user, Date actionTime) {
		super(user, actionTime);
	}
}

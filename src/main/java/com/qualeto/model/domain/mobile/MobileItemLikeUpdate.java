package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * The user liked the update's article.
 */
public class MobileItemLikeUpdate extends MobileUpdate {

	MobileItemLikeUpdate() {
	}

	/**
	 * Carries only who and when; MobileUpdateInfo pairs it with its article.
	 */
	public MobileItemLikeUpdate(MobileUser user, Date actionTime) {
		super(user, actionTime);
	}
}

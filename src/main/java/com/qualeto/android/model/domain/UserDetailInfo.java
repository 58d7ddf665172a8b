/*
 * Only following can change after construction, through its setter. The other three values stay as
 * they were passed in.
 */
package com.qualeto.android.model.domain;

import java.util.List;

import com.qualeto.model.domain.mobile.MobilePrompt;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.domain.mobile.MobileUserDetail;

/**
 * A user's page data; following tells whether the login user follows them, prompts are the hints
 * the user has already seen.
 */
public class UserDetailInfo {
	private MobileUser user;
	private MobileUserDetail userDetail;
	private boolean following;
	private List<MobilePrompt> prompts;

	/**
	 * Package-private; leaves every object field null and following false.
	 */
	UserDetailInfo() {
	}

	public UserDetailInfo(MobileUser user, MobileUserDetail userDetail, boolean following, List<MobilePrompt> prompts) {
		this.user = user;
		this.userDetail = userDetail;
		this.following = following;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getPrompts.
		this.prompts = prompts;
	}

	public MobileUser getUser() {
		return user;
	}

	public MobileUserDetail getUserDetail() {
		return userDetail;
	}

	public boolean getFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public List<MobilePrompt> getPrompts() {
		return prompts;
	}

	@Override
	public String toString() {
		return "UserDetailInfo [user=" + user + ", userDetail=" + userDetail + ", following=" + following
				+ ", prompts=" + prompts + "]";
	}
}

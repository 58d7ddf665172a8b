package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.model.service.UserService;

/**
 * Base of the screens that need a logged-in user.
 */
public abstract class LoginAccessActivity extends TrackedRoboActivity {
	@Inject
	protected UserService userService;

	/**
	 * Without a login user this opens the login screen (which returns to the screen below after
	 * login) and closes this one; the caller then sets nothing up.
	 */
	protected boolean shouldBlock() {
		// True means the caller must return from onCreate at once, because this activity is
		// already finishing.
		if (userService.isLoggedIn()) {
			return false;
		}
		LoginActivity.startWithNext(this);
		finish();
		return true;
	}
}

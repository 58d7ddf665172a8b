package com.qualeto.android.controller.task;

import android.content.Context;

import com.qualeto.android.controller.activity.LoginActivity;

/**
 * A progress task for data that only a logged-in user may load: without a login user it does not
 * run and opens the login screen instead, returning to the caller afterwards.
 */
public abstract class ProgressWithLoginAccessTask<T> extends ProgressAsyncTask<T> {

	protected ProgressWithLoginAccessTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() throws Exception {
		// Throwing here skips call() and leads to onException.
		if (!userService.isLoggedIn()) {
			throw new IllegalStateException("Login required");
		}
		super.onPreExecute();
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// Checked again rather than by exception type, so a session lost while call() runs also
		// leads to the login screen instead of the error handling.
		if (!userService.isLoggedIn()) {
			LoginActivity.startWithNext(context);
		} else {
			super.onException(e);
		}
	}
}

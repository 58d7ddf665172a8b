package com.qualeto.android.controller.task;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;

import roboguice.util.RoboAsyncTask;

/**
 * Base of the app's background tasks. The constructor injects the subclass's @Inject fields and
 * registers its @Observes methods. A rejected session sends the user to login; any other failure
 * goes to processOwnException, which subclasses override to tell the user.
 */
public abstract class QualetoAsyncTask<T> extends RoboAsyncTask<T> {

	protected final Logger logger = new Logger(getClass());

	@Inject
	protected UserService userService;

	protected QualetoAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// HttpHelper throws this for a 401, when the server no longer knows the session token. The
		// user info is marked invalid before the login screen opens.
		if (e instanceof HttpHelper.AuthenticationException) {
			userService.markUserInfoInvalid();
			// An application context has no screen to start from, so reLogin gets null then.
			Utils.reLogin(context instanceof Activity ? (Activity) context : null);
		} else {
			processOwnException(e);
		}
	}

	/**
	 * A cancelled run is expected (a newer load or a closed screen), so it is only logged.
	 */
	@Override
	protected void onInterrupted(Exception e) {
		logger.d("Interrupted: " + e);
	}

	/**
	 * Only ever gets exceptions that are not AuthenticationException. The default just logs;
	 * subclasses override it to tell the user.
	 */
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
	}
}

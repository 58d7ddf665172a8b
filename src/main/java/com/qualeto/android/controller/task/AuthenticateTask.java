package com.qualeto.android.controller.task;

import android.app.Activity;
import android.provider.Settings;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import roboguice.util.SafeAsyncTask;

/**
 * Gets a session token for this device from the server and has UserService store it. A failure
 * marks the stored user info invalid, so the next start authenticates again.
 */
public class AuthenticateTask extends SafeAsyncTask<String> {
	private static final Logger logger = new Logger(AuthenticateTask.class);

	@Inject
	private HttpHelper httpHelper;
	@Inject
	private UserService userService;

	private Activity activity;
	private LoadCallback callback;

	@Override
	public String call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		// A null ANDROID_ID is sent as "unknown", so every such device sends the same id.
		httpParams.put("deviceId", StringUtils.defaultString(
				Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), "unknown"));
		String token = httpHelper.get("user/authenticate", httpParams, String.class, "token");
		// A reply without a token counts as a failure, so onException marks the user info invalid
		// instead of saving null.
		if (token == null) {
			throw new IOException("No token in the answer to user/authenticate");
		}
		return token;
	}

	@Override
	protected void onSuccess(String token) throws Exception {
		userService.saveToken(token);
		callback.onSuccess();
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		logger.e(e);
		// Done before the callback, so the callback sees the info already marked invalid.
		userService.markUserInfoInvalid();
		callback.onException();
	}

	@Override
	protected void onInterrupted(Exception e) {
		// Cancellation neither marks the user info invalid nor calls onException; onFinally still
		// runs.
		logger.w("Authentication cancelled.");
	}

	@Override
	protected void onFinally() throws RuntimeException {
		// Runs after success, failure or interruption alike.
		callback.onFinally();
	}

	/**
	 * The activity and callback are kept only until the next run replaces them.
	 */
	public void execute(Activity activity, LoadCallback callback) {
		this.activity = activity;
		this.callback = callback;
		execute();
	}

	/**
	 * onFinally is optional. onSuccess and onException must be handled.
	 */
	public static abstract class LoadCallback {
		protected abstract void onSuccess();

		protected abstract void onException();

		protected void onFinally() {
		}
	}
}

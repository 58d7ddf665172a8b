/*
 * Posts a follow or unfollow for one user name, choosing the endpoint from the state before the
 * click. On success the subclass's updateAdapter runs; on failure the error is logged and a short
 * toast is shown. call reads the fields that execute(String, boolean) sets, so runs must start
 * through that method.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows or unfollows a user; subclasses update their list once the server has done it.
 */
public abstract class ChangeRelationTask extends QualetoAsyncTask<Void> {
	@Inject
	private HttpHelper httpHelper;

	private String userName;
	private boolean followed;

	protected ChangeRelationTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("u", userName);
		// The name goes in the u parameter for both endpoints; only the path differs.
		httpHelper.post(followed ? "user/follow/delete" : "user/follow/add", httpParams);
		return null;
	}

	@Override
	protected void onSuccess(Void t) throws Exception {
		updateAdapter();
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
	}

	protected abstract void updateAdapter();

	/**
	 * @param followed
	 *            the state before the click: true unfollows, false follows
	 */
	public void execute(String userName, boolean followed) {
		this.userName = userName;
		this.followed = followed;
		execute();
	}
}

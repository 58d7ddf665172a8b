/*
 * Toggles the login user's like on one comment by posting its id to the add or delete endpoint.
 * Failures are logged and toasted; nothing is shown on success.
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
 * Likes a comment, or removes the like when it was liked before. Local counts are left to the
 * callers' onSuccess.
 */
public class LikeCommentTask extends QualetoAsyncTask<Void> {
	@Inject
	private HttpHelper httpHelper;

	private String commentId;
	private boolean likedBefore;

	public LikeCommentTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("id", commentId);
		httpHelper.post(likedBefore ? "comment/like/delete" : "comment/like/add", httpParams);
		return null;
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
	}

	/**
	 * Stores the comment id and prior state that call reads, then starts the run.
	 */
	public void execute(String commentId, boolean likedBefore) {
		this.commentId = commentId;
		this.likedBefore = likedBefore;
		execute();
	}
}

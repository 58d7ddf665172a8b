/*
 * Posts a comment id to comment/delete and reports the outcome with a toast: a deleted message on
 * success, or an error message after logging on failure.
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
 * Deletes one of the login user's comments on the server; callers fix their lists in onSuccess.
 */
public class DeleteCommentTask extends QualetoAsyncTask<Void> {
	@Inject
	private HttpHelper httpHelper;

	private String commentId;

	public DeleteCommentTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("id", commentId);
		httpHelper.post("comment/delete", httpParams);
		return null;
	}

	@Override
	protected void onSuccess(Void t) throws Exception {
		ToastUtil.show(context, R.string.toast_comment_deleted, Toast.LENGTH_SHORT);
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
	}

	/**
	 * The id stays set after the run, so onSuccess overrides can read it to remove the comment
	 * from their lists.
	 */
	public String getCommentId() {
		return commentId;
	}

	/**
	 * Stores the id that call posts, then starts the run.
	 */
	public void execute(String commentId) {
		this.commentId = commentId;
		execute();
	}
}

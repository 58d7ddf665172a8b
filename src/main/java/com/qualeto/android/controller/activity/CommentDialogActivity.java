/*
 * Titles the comment dialog and supplies a comment handler. Liking a comment updates that entry in
 * the adapter in place. Deleting one runs LoadDialogTask again to reload the dialog.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.view.TopBar;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

public class CommentDialogActivity extends BaseCommentDialogActivity {

	@Inject
	private TopBar topBar;

	@Override
	protected void initTopBar() {
		topBar.setTitle(getString(R.string.comment_dialog));
	}

	@Override
	protected BaseCommentHandler createCommentHandler(Activity activity, UserService userService,
			LoadUserDetailInfoTask loadLoginUserDetailInfo) {
		// The handler receives the activity, user service and detail-loading task passed in by
		// BaseCommentDialogActivity.
		return new CommentHandler(activity, userService, loadLoginUserDetailInfo) {

			@Override
			protected void onCommentLiked(MobileCommentDetail commentDetail) {
				updateAdapter(commentDetail);
			}

			@Override
			protected void onCommentDeleted(String commentId) {
				// The deleted id is not used here; the whole dialog is reloaded instead.
				new LoadDialogTask(activity).execute();
			}
		};
	}
}

/*
 * Builds the menu for a tapped comment as a list of string resource ids and shows them as labels
 * in a plain list dialog. Picking a label passes its resource id, the comment and the commenter's
 * name to selectMenuItem of BaseCommentHandler. The id list is the shared key: labels are built
 * from it in the same order, so a dialog position maps straight back to its id.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.service.UserService;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a comment's menu as a list dialog; subclasses react to deletes and likes.
 */
public abstract class CommentHandler extends BaseCommentHandler {

	private UserService userService;

	public CommentHandler(Activity activity, UserService userService, LoadUserDetailInfoTask loadLoginUserDetailInfo) {
		super(activity, userService, loadLoginUserDetailInfo);
		this.userService = userService;
	}

	/**
	 * Others' comments can be replied to and, by a login user, liked or unliked; only one's own
	 * can be deleted.
	 */
	@Override
	protected List<Integer> createMenuResIds(boolean isLoginUserComment, boolean isOtherUserComment,
			MobileCommentDetail detail) {
		// For example, another user's comment seen while logged in yields reply, like or unlike,
		// like users and view dialog. One's own comment yields like users, view dialog and delete.
		List<Integer> resIds = new ArrayList<Integer>();
		if (isOtherUserComment) {
			resIds.add(R.string.menu_item_name_reply);
			if (userService.isLoggedIn()) {
				resIds.add(detail.isLikedByLogin() ? R.string.menu_item_name_dislike_comment
						: R.string.menu_item_name_like_comment);
			}
		}
		resIds.add(R.string.menu_item_name_like_comment_users);
		resIds.add(R.string.menu_item_name_view_dialog);
		if (isLoginUserComment) {
			resIds.add(R.string.menu_item_name_delete_comment);
		}
		return resIds;
	}

	@Override
	protected void showPopupMenu(final List<Integer> resIds, final MobileCommentDetail detail,
			final String commentUserName, SkinMode skinMode, View view) {
		// Labels keep the id order, so the clicked index picks the matching entry of resIds.
		String[] labels = new String[resIds.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = activity.getString(resIds.get(i));
		}
		new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectMenuItem(resIds.get(which), detail, commentUserName);
			}
		}).show();
	}
}

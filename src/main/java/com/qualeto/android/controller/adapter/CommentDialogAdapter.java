/*
 * Adapts a thread's comment details to the shared comment row layout and marks the login user's
 * own comments by screen-name colour. The list passed in is used directly, so add appends to it
 * and the caller's list grows too. displayComment fills each row, tagging the avatar and name with
 * the screen name and the comment text with its detail.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;

import com.qualeto.android.commons.R;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.List;

/**
 * The comments of a reply thread, in the comment row layout; the login user's own name is
 * highlighted. Holds the caller's objects, so an in-place change shows after notifyDataSetChanged.
 */
public class CommentDialogAdapter extends CommentListAdapter<MobileCommentDetail> {
	private MobileUser loginUser;

	public CommentDialogAdapter(Context context, List<MobileCommentDetail> details, MobileUser loginUser) {
		super(context);
		this.commentDetails = details;
		this.loginUser = loginUser;
	}

	public void add(MobileCommentDetail detail) {
		commentDetails.add(detail);
		notifyDataSetChanged();
	}

	@Override
	protected void displayComment(MobileCommentDetail detail, CommentItemHolder holder) {
		MobileComment comment = detail.getComment();
		MobileUser user = comment.getUser();
		// Own means the same account name, and without a login user no comment counts as own.
		boolean own = loginUser != null && loginUser.getName().equals(user.getName());

		imageLoader.displayRoundAvatar(user.getImageName(), holder.avatar);
		holder.avatar.setTag(user.getScreenName());
		holder.screenName.setTag(user.getScreenName());
		// A null screen name shows the anonymous label, while the tags set above keep the null.
		holder.screenName.setText(user.getScreenName() == null ? context.getString(R.string.anonymous_user) : user.getScreenName());
		// The colour is set on every bind, so a recycled row never keeps the highlight of an
		// earlier comment.
		holder.screenName.setTextColor(context.getResources().getColor(own ? R.color.highlight_at_user : R.color.color_14));
		holder.creationTime.setText(Utils.calcDisplayTime(comment.getCommentTime()));
		TextUtil.setNum(holder.numLikes, detail.getLikeCount(), detail.isLikedByLogin(), imageLoader.skinMode());
		holder.comment.setText(comment.getContent());
		holder.comment.setTag(detail);
	}
}

package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The comments of a reply thread, in the comment row layout; the login user's own name is
 * highlighted. Holds the caller's objects, so an in-place change shows after notifyDataSetChanged.
 */
public class CommentDialogAdapter extends ArrayAdapter<MobileCommentDetail> {
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private MobileUser loginUser;

	public CommentDialogAdapter(Context context, List<MobileCommentDetail> details, MobileUser loginUser) {
		super(context, 0, details);
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
		this.loginUser = loginUser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentListAdapter.CommentItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new CommentListAdapter.CommentItemHolder(convertView);
			convertView.setTag(R.id.view_holder_tag, holder);
		} else {
			holder = (CommentListAdapter.CommentItemHolder) convertView.getTag(R.id.view_holder_tag);
		}
		MobileCommentDetail detail = getItem(position);
		MobileComment comment = detail.getComment();
		MobileUser user = comment.getUser();
		boolean own = loginUser != null && loginUser.getName().equals(user.getName());

		imageLoader.displayRoundAvatar(user.getImageName(), holder.avatar);
		holder.avatar.setTag(user.getScreenName());
		holder.screenName.setTag(user.getScreenName());
		holder.screenName.setText(user.getScreenName() == null ? getContext().getString(R.string.anonymous_user) : user.getScreenName());
		holder.creationTime.setText(Utils.calcDisplayTime(comment.getCommentTime()));
		TextUtil.setNum(holder.numLikes, detail.getLikeCount(), Boolean.valueOf(detail.isLikedByLogin()), imageLoader.skinMode());
		holder.comment.setText(comment.getContent());
		holder.comment.setTag(detail);
		holder.updateSkins(imageLoader.skinMode());
		// After updateSkins, which colours names only when the skin changes.
		holder.screenName.setTextColor(getContext().getResources().getColor(own ? R.color.highlight_at_user : R.color.color_14));
		return convertView;
	}
}

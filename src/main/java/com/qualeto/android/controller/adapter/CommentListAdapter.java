package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.SectionClickableTextView;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Comment rows of one kind; subclasses fill a row in displayComment. The list stays null until
 * the first setComments or addComments.
 */
public abstract class CommentListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ImageLoader imageLoader;
	protected List<T> commentDetails;

	private LayoutInflater inflater;

	public CommentListAdapter(Context context) {
		this.context = context;
		// The adapter is built with new, so its fields are not injected. The loader comes from the
		// context's injector instead.
		this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
		this.inflater = LayoutInflater.from(context);
	}

	protected abstract void displayComment(T comment, CommentItemHolder holder);

	public void setComments(List<T> comments) {
		// Keeps the given list, not a copy. A null list empties the adapter.
		commentDetails = comments;
		notifyDataSetChanged();
	}

	public void addComments(List<T> comments) {
		// A call before any setComments starts a fresh list. After setComments, rows are appended
		// to the caller's list.
		if (commentDetails == null) {
			commentDetails = new ArrayList<T>();
		}
		commentDetails.addAll(comments);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem is never reached for it.
		return commentDetails == null ? 0 : commentDetails.size();
	}

	@Override
	public T getItem(int position) {
		return commentDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever rows are added before others.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemHolder holder;
		// The plain tags of the row belong to displayComment, so the holder sits under its own key.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new CommentItemHolder(convertView);
			convertView.setTag(R.id.view_holder_tag, holder);
		} else {
			holder = (CommentItemHolder) convertView.getTag(R.id.view_holder_tag);
		}
		// Before displayComment, so a colour it sets is not undone when the skin is first applied.
		holder.updateSkins(imageLoader.skinMode());
		T comment = getItem(position);
		displayComment(comment, holder);
		// The layout routes a tap on the text to clickOnComment, which handles site comments only.
		holder.comment.setClickable(comment instanceof MobileCommentDetail);
		return convertView;
	}

	/**
	 * Looks up the row's views once per inflated row. updateResources recolours them for the skin
	 * mode.
	 */
	public static class CommentItemHolder extends SkinViewHolder {
		ImageView avatar;
		TextView screenName;
		TextView creationTime;
		TextView numLikes;
		SectionClickableTextView comment;

		public CommentItemHolder(View container) {
			super(container);
			avatar = (ImageView) container.findViewById(R.id.avatar);
			screenName = (TextView) container.findViewById(R.id.screen_name);
			creationTime = (TextView) container.findViewById(R.id.creation_time);
			numLikes = (TextView) container.findViewById(R.id.num_likes);
			comment = (SectionClickableTextView) container.findViewById(R.id.comment);
		}

		@Override
		protected void updateResources(SkinMode skinMode) {
			Utils.updateViewBackgroundResource(container, R.color.day_bg, R.color.night_bg, skinMode);
			// Same colour in both modes. displayComment then overrides it per row for the login
			// user's own comments.
			Utils.updateTextColor(screenName, R.color.color_14, R.color.color_14, skinMode);
			Utils.updateTextColor(creationTime, R.color.color_9, R.color.color_12, skinMode);
			Utils.updateTextColor(comment, R.color.color_8, R.color.color_4, skinMode);
		}
	}
}

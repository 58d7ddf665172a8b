/*
 * Inflates a reason row and inserts it as the first child of an article row's content layout.
 * display then fills it for each item: the avatar shows only when there is a user, and the text
 * gains the user's screen name in front when one exists.
 */
package com.qualeto.android.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileReason;
import com.qualeto.model.domain.mobile.MobileUser;

/**
 * The "why this article" line put on top of an article row; a null reason hides it.
 */
public class ArticleItemReason {
	private View view;
	private ImageView avatar;
	private TextView description;

	public ArticleItemReason(LinearLayout contentLayout) {
		view = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.article_item_reason, contentLayout, false);
		// Index 0 puts the row above whatever the layout already holds.
		contentLayout.addView(view, 0);
		avatar = (ImageView) view.findViewById(R.id.reason_avatar);
		description = (TextView) view.findViewById(R.id.reason_description);
	}

	public void display(ImageLoader imageLoader, MobileReason reason) {
		if (reason == null) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		MobileUser user = reason.getUser();
		avatar.setVisibility(user != null ? View.VISIBLE : View.GONE);
		if (user != null) {
			imageLoader.displayRoundAvatar(user.getImageName(), avatar);
		}
		String name = user != null ? user.getScreenName() : null;
		// For screen name X and description "liked this" the text is "X liked this"; without a
		// name it is the description alone.
		description.setText(name != null ? name + " " + reason.getDescription() : reason.getDescription());
	}
}

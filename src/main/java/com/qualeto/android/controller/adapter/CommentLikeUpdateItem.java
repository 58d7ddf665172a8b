/*
 * Extends the base comment-like row with one more text view showing the like count of the
 * article's displayed comment, drawn with its liked state and the loader's skin mode.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileUser;

public class CommentLikeUpdateItem extends BaseCommentLikeUpdateItem{
	
	private TextView likedCommentNumLikes;
	
	public CommentLikeUpdateItem(View view) {
		super(view);
		
		// The stub is inflated once per holder, and its inflated root must be a TextView for the
		// cast.
		ViewStub stub = (ViewStub) view.findViewById(R.id.comment_stub);
		likedCommentNumLikes = (TextView) stub.inflate();
	}

	@Override
	protected void displaySpecific(int position, MobileUser user, MobileArticle article,
			ImageLoader imageLoader, ImageDisplayPolicy policy) {
		// The base binding runs first, then the like count is filled in.
		super.displaySpecific(position, user, article, imageLoader, policy);
		
		TextUtil.setNum(likedCommentNumLikes, article.getDisplayCommentDetail().getLikeCount(), article.getDisplayCommentDetail().isLikedByLogin(), imageLoader.skinMode());
	}

}

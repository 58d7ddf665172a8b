/*
 * Extends the base comment row with two like counts, one for the article's displayed comment and
 * one for the comment it replies to, each drawn with its liked state and the loader's skin mode.
 * Both stubs are inflated once, when the holder is built.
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
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

public class CommentUpdateItem extends BaseCommentUpdateItem {

	private TextView commentNumLikes;
	private TextView repliedCommentNumLikes;
	
	public CommentUpdateItem(View view) {
		super(view);

		ViewStub stub;
		
		// Each stub inflates to a TextView; the stub variable is reused for the second lookup.
		stub = (ViewStub) view.findViewById(R.id.comment_stub);
		commentNumLikes = (TextView) stub.inflate();
		
		stub = (ViewStub) view.findViewById(R.id.replied_comment_stub);
		repliedCommentNumLikes = (TextView) stub.inflate();
	}

	@Override
	protected void displaySpecific(int position, MobileUser user, MobileArticle article,
			ImageLoader imageLoader, ImageDisplayPolicy policy) {
		super.displaySpecific(position, user, article, imageLoader, policy);
		
		MobileCommentDetail displayCommentDetail = article.getDisplayCommentDetail();
		MobileCommentDetail repliedCommentDetail = article.getRepliedCommentDetail();
		
		TextUtil.setNum(commentNumLikes, displayCommentDetail.getLikeCount(), displayCommentDetail.isLikedByLogin(), imageLoader.skinMode());
		
		// An article without a replied comment skips the second count.
		if (repliedCommentDetail != null)
			TextUtil.setNum(repliedCommentNumLikes, repliedCommentDetail.getLikeCount(), repliedCommentDetail.isLikedByLogin(), imageLoader.skinMode());
	}

}

/*
 * Row holder for an update saying a comment was liked. It shows the comment text with its author's
 * screen name and the title of the article the comment belongs to. It registers its description
 * string with UpdateItem through setTypeDescId. displaySpecific fills the row and tags views so
 * the position and comment detail can be read back from them. updateResources adds this row's
 * backgrounds and colors on top of the shared ones.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileUser;

public class BaseCommentLikeUpdateItem extends UpdateItem {
	private TextView likedCommentContent;
	private TextView commentLikeBottomTitle;
	private LinearLayout likeCommemtContentLayout;

	public BaseCommentLikeUpdateItem(View container) {
		super(container);
		
        likedCommentContent = (TextView) container.findViewById(R.id.liked_comment_content);
        commentLikeBottomTitle = (TextView) container.findViewById(R.id.bottom_title);
        likeCommemtContentLayout = (LinearLayout) container.findViewById(R.id.like_commemt_content);
        
        setTypeDescId(R.string.update_comment_like_desc);
	}

	/**
	 * The article must have a display comment detail whose comment and user are set; each one is
	 * dereferenced without a check. The bottom title carries the row position and the content
	 * layout carries the comment detail.
	 */
	protected void displaySpecific(int index, MobileUser mobileUser, MobileArticle article, ImageLoader imageLoader, ImageDisplayPolicy imageDisplayPolicy) {
		MobileItemInfo itemInfo = article.getItemInfo();
		MobileItem item = itemInfo.getItem();
		MobileCommentDetail commentDetail = article.getDisplayCommentDetail();
		MobileComment comment = commentDetail.getComment();
        TextUtil.setCommentContent(likedCommentContent, comment.getContent(), comment.getUser().getScreenName());
        commentLikeBottomTitle.setText(item.getMetadata());
        commentLikeBottomTitle.setTag(index);
        likeCommemtContentLayout.setTag(commentDetail);
	}
	
	@Override
	public void updateResources(SkinMode skinMode) {
		// The superclass resources are applied first, and this row's own backgrounds and colors
		// then go on top of them.
		super.updateResources(skinMode);
		
        Utils.updateViewBackgroundResource(likeCommemtContentLayout, R.drawable.update_like_comment_bg, R.drawable.update_like_comment_bg_night, skinMode);
        Utils.updateViewBackgroundResource(commentLikeBottomTitle, R.drawable.update_item_title_bg, R.drawable.update_item_title_bg_night, skinMode);
        
        Utils.updateTextColor(likedCommentContent, R.color.color_8, R.color.color_9, skinMode);
        Utils.updateTextColor(likedCommentContent, R.color.color_14, R.color.color_4, skinMode);
        Utils.updateTextColor(commentLikeBottomTitle, R.color.color_14, R.color.color_4, skinMode);
	}

}

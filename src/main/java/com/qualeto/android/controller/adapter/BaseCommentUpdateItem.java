/*
 * Row holder for a comment update. It shows the comment text with any leading "@name:" mention
 * removed. When the comment answers another comment, it also shows the replied-to comment with its
 * author's name; otherwise that block is hidden. Under both it shows the title of the related
 * article. Views are tagged with the position and the comment details so these can be read back
 * later. updateResources layers this row's backgrounds and colors over UpdateItem's.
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
import com.qualeto.model.domain.mobile.MobileUser;

public class BaseCommentUpdateItem extends UpdateItem {
	private TextView commentContent;
	private LinearLayout repliedCommentLayout;
	private TextView repliedCommentContent;
	private TextView commentBottomTitle;

	public BaseCommentUpdateItem(View container) {
		super(container);
		
        commentContent = (TextView) container.findViewById(R.id.comment_content);
        repliedCommentLayout = (LinearLayout) container.findViewById(R.id.replied_comment_layout);
        repliedCommentContent = (TextView) container.findViewById(R.id.replied_comment_content);
        commentBottomTitle = (TextView) container.findViewById(R.id.bottom_title);
        
		setTypeDescId(R.string.update_comment_desc);
	}

	protected void displaySpecific(int index, MobileUser mobileUser, MobileArticle article, ImageLoader imageLoader, ImageDisplayPolicy imageDisplayPolicy) {
		MobileCommentDetail repliedCommentDetail = article.getRepliedCommentDetail();
		MobileCommentDetail displayCommentDetail = article.getDisplayCommentDetail();
        // The pattern removes a leading mention: a name made of CJK ideographs, ASCII letters or
        // digits, underscores or hyphens, followed by an ASCII or full-width colon and any spaces.
        // For example, "@bob_1： thanks" becomes "thanks". No author name is passed for this
        // comment.
        TextUtil.setCommentContent(commentContent, 
        		displayCommentDetail.getComment().getContent().replaceFirst(
        				"^@([\\p{InCJK_Unified_Ideographs}\\p{Alnum}_-]+)([:：]\\s*)", ""),
        				null);
        
        // A recycled row may still be VISIBLE from an earlier reply, so the block is explicitly
        // set to GONE when there is no replied comment. The replied detail is tagged only when the
        // block is shown.
        if (repliedCommentDetail != null) {
			repliedCommentLayout.setVisibility(View.VISIBLE);
			repliedCommentLayout.setTag(repliedCommentDetail);
        	MobileComment repliedComment = repliedCommentDetail.getComment();
        	TextUtil.setCommentContent(repliedCommentContent, repliedComment.getContent(), repliedComment.getUser().getScreenName());
        } else {
        	repliedCommentLayout.setVisibility(View.GONE);
        }
        // The bottom title carries the position and the comment text carries the display comment
        // detail, for lookup from those views later.
        commentBottomTitle.setText(article.getItemInfo().getItem().getMetadata());
        commentBottomTitle.setTag(index);
        commentContent.setTag(displayCommentDetail);
	}
	
	@Override
	public void updateResources(SkinMode skinMode) {
		// The superclass resources are applied first. Then this row's backgrounds for the comment,
		// reply block and title, and its text colors, are switched for the skin.
		super.updateResources(skinMode);
		
        Utils.updateViewBackgroundResource(commentContent, R.drawable.comment_text_bg, R.drawable.comment_text_bg_night, skinMode);
        Utils.updateViewBackgroundResource(repliedCommentLayout, R.drawable.update_reply_comment_bg, R.drawable.update_reply_comment_bg_night, skinMode);
        Utils.updateViewBackgroundResource(commentBottomTitle, R.drawable.update_item_title_bg, R.drawable.update_item_title_bg_night, skinMode);
        
        Utils.updateTextColor(commentContent, R.color.color_14, R.color.color_4, skinMode);
        Utils.updateTextColor(repliedCommentContent, R.color.color_14, R.color.color_4, skinMode);
        Utils.updateTextColor(commentBottomTitle, R.color.color_14, R.color.color_4, skinMode);
	}
}

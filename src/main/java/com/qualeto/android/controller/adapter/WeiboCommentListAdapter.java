/*
 * Binds Weibo comments into CommentListAdapter's holders: a round avatar from the Weibo avatar,
 * the Weibo name, the display time and the plain comment content. The comment and its container
 * both carry the whole comment object as their tag.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;

import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileWeiboComment;

/**
 * Shows Weibo comments by their Weibo name and avatar, but the tags carry the Qualeto screen name.
 */
public class WeiboCommentListAdapter extends CommentListAdapter<MobileWeiboComment>{

    public WeiboCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void displayComment(MobileWeiboComment commentDetail,
            CommentItemHolder vHolder) {
        imageLoader.displayRoundImage(commentDetail.getWeiboAvatar(), vHolder.avatar);

        vHolder.avatar.setTag(commentDetail.getQualetoScreenName());
        vHolder.screenName.setText(commentDetail.getWeiboName());
        vHolder.screenName.setTag(commentDetail.getQualetoScreenName());
        vHolder.creationTime.setText(Utils.calcDisplayTime(commentDetail.getCommentTime()));
        
        // Set as plain text, replacing any earlier content; no @-mention spans are built here.
        vHolder.comment.setText(commentDetail.getContent());
        
        vHolder.comment.setTag(commentDetail);
        vHolder.container.setTag(commentDetail);
    }

}

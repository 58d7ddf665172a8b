/*
 * Binds site comments into CommentListAdapter's holders: a round avatar, a screen name with an
 * anonymous fallback, the time, the like count, and the comment text with @-mentions turned into
 * spans. It also edits the inherited commentDetails list in place, removing one entry by comment
 * ID or inserting a new comment at the top, and refreshes after each edit. The intent on each
 * mention span comes from createIntent, which returns null here and is open to override.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.content.Intent;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.SendCustomReportTask;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.SectionClickableTextView;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class SiteCommentListAdapter extends CommentListAdapter<MobileCommentDetail>{

    public SiteCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void displayComment(MobileCommentDetail commentDetail,CommentItemHolder vHolder) {
        MobileUser user = commentDetail.getComment().getUser();

        String userScreenName = user.getScreenName();
        imageLoader.displayRoundAvatar(user.getImageName(), vHolder.avatar);
        // The tags keep the raw screen name, which can be null, while the displayed text falls
        // back to the anonymous string.
        vHolder.avatar.setTag(userScreenName);
        vHolder.screenName.setText( user.getScreenName() == null ? context.getResources().getString(
                R.string.anonymous_user) : user.getScreenName());

        vHolder.screenName.setTag(userScreenName);
        vHolder.creationTime.setText(Utils.calcDisplayTime(commentDetail.getComment().getCommentTime()));
        TextUtil.setNum(vHolder.numLikes, commentDetail.getLikeCount(), commentDetail.isLikedByLogin(),imageLoader.skinMode());

        // Emptied first because the text below is built only by appending.
        vHolder.comment.setText("");
        String pureContent = commentDetail.getComment().getContent().trim();
        // Splits the trimmed text around mention matches in the same way as the notification
        // adapter: plain text between matches, then an @ span for group 1 of each match.
        Matcher screenNameMatcher = TextUtil.AT_SCREEN_NAME_PATTERN.matcher(pureContent);

        int prevEnd = 0;
        while(screenNameMatcher.find()) {
            vHolder.comment.append(pureContent.substring(prevEnd, screenNameMatcher.start()));
            appendUserSpan(vHolder.comment, screenNameMatcher.group(1), R.color.highlight_at_user, true);

            prevEnd = screenNameMatcher.end();
        }
        vHolder.comment.append(pureContent.substring(prevEnd));

        vHolder.comment.setTag(commentDetail);
        vHolder.container.setTag(commentDetail);

    }

    private void appendUserSpan(SectionClickableTextView view, String screenName, int colorResId, boolean atPrefix) {
        view.append((atPrefix ? "@" : "") + screenName, new SectionClickableTextView.SectionClickableSpan(
                context, colorResId,
                createIntent(screenName)));
    }

    /**
     * Supplies the intent for each mention span. Here it is null, so the spans carry no intent
     * unless a subclass overrides this.
     */
    protected Intent createIntent(String screenName){
        return null;
    }

    /**
     * Removes only the first entry whose comment ID equals commentId. The break ends the loop
     * right after the removal, and the list still refreshes when nothing matched.
     */
    public void removeComment(String commentId){
        for(MobileCommentDetail detail : commentDetails){
            if(detail.getComment().getId().equals(commentId)){
                commentDetails.remove(detail);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void addFirstComment(MobileCommentDetail mobileCommentDetail){
        // A null list is reported through SendCustomReportTask together with a flag telling
        // whether imageLoader is null. A new list is then created so that the insert below still
        // works.
        if(commentDetails == null){
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("imageLoader is null", imageLoader == null);
            new SendCustomReportTask().execute(dataMap, new NullPointerException(context.getPackageName()+"SiteCommentListAdapter.NullPointerException")
                    , Thread.currentThread()
            );
            commentDetails = new ArrayList<MobileCommentDetail>();
        }
        // Index 0 puts the new comment at the top of the list.
        commentDetails.add(0, mobileCommentDetail);
        notifyDataSetChanged();
    }
}

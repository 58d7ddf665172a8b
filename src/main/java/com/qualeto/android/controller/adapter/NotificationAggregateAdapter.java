/*
 * Shows notification aggregates as one row per article: the article title, then a stack of update
 * rows rebuilt on every bind. getView reuses a row holder stored in the view tag and clears its
 * old update rows. It then adds one item-like summary row and one row per comment group. User
 * names and @-mentions become clickable spans whose intent appendUserSpan builds from the screen
 * name. setNotificationAggregates swaps in the caller's list and refreshes the view. Every
 * aggregate is cast to the article kind, so the list may hold only that kind.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.SectionClickableTextView;
import com.qualeto.model.domain.mobile.MobileArticleNotificationAggregate;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileCommentNotificationGroup;
import com.qualeto.model.domain.mobile.MobileNotification;
import com.qualeto.model.domain.mobile.MobileNotificationAggregate;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class NotificationAggregateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    
    private ImageLoader imageLoader;
    
    /**
     * Starts empty, so getCount is 0 until setNotificationAggregates supplies a list. That method
     * stores the given reference rather than a copy.
     */
    private List<MobileNotificationAggregate> notificationAggregates; 

    public NotificationAggregateAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        
        notificationAggregates = new ArrayList<MobileNotificationAggregate>();
    }
    
    @Override
    public int getCount() {
        return notificationAggregates.size();
    }

    @Override
    public MobileNotificationAggregate getItem(int position) {
        return notificationAggregates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    /**
     * Must not be null, since getCount calls size() on it. Later edits to the same list object
     * show only after another notifyDataSetChanged.
     */
    public void setNotificationAggregates(List<MobileNotificationAggregate> notificationAggregates) {
        this.notificationAggregates = notificationAggregates;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationAggregateView notificationAggregateView = null; 
        // The first bind for a row inflates the layout and keeps its holder in the view tag, so
        // later binds skip the findViewById calls.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.notification_aggregate, null);
            convertView.setOnClickListener(null);
    
            notificationAggregateView = new NotificationAggregateView(convertView);
            convertView.setTag(notificationAggregateView);
        }
        else {
            notificationAggregateView = (NotificationAggregateView)convertView.getTag();
            // A recycled row still holds the previous item's update rows. Without this the new
            // rows would stack under the old ones.
            notificationAggregateView.updates.removeAllViews();
        }
        
        MobileNotificationAggregate aggregate = getItem(position);
        
        // must be article
        MobileArticleNotificationAggregate articleAggregate = (MobileArticleNotificationAggregate)aggregate;
        
        // The title colour follows imageLoader's day mode: color_1 by day and color_4 otherwise.
        notificationAggregateView.title.setTextColor(context.getResources().getColor(imageLoader.isDayMode() ? R.color.color_1 : R.color.color_4));
        notificationAggregateView.title.setText(articleAggregate.getArticle().getItemInfo().getItem().getMetadata());
        // The article object rides on the title's tag for whatever handles title taps.
        notificationAggregateView.title.setTag(articleAggregate.getArticle());
    
        // All item likes collapse into one row: the names joined by "、 " followed by the item-like
        // string. The detail block and the like-users line are hidden for this row.
        if(articleAggregate.getItemLikeNotifications().size() > 0) {
            NotificationUpdateItem updateItem = new NotificationUpdateItem(inflater, imageLoader.skinMode());
    
            appendScreenNames(updateItem.content, articleAggregate.getItemLikeNotifications());
            updateItem.content.append(context.getString(R.string.article_notification_item_like));
            
            updateItem.detail.setVisibility(View.GONE);
            
            updateItem.commentLikeUsers.setVisibility(View.GONE);
            
            notificationAggregateView.updates.addView(updateItem.itemView);
        }
        
        if(articleAggregate.getNewCommentNotifications().size() > 0 || articleAggregate.getCommentNotificationGroups().size() > 0) {
            // Each comment group yields its own freshly inflated update row, with the commenter,
            // the text, the time, the like count and the likers.
            for(MobileCommentNotificationGroup commentNotificationGroup : articleAggregate.getCommentNotificationGroups()) {
                NotificationUpdateItem updateItem = new NotificationUpdateItem(inflater, imageLoader.skinMode());
    
                MobileCommentDetail commentDetail = commentNotificationGroup.getDetail();
                
                MobileComment comment = commentDetail.getComment();
                // The commenter's name leads the row as a clickable span without an @ prefix.
                appendUserSpan(updateItem.content, comment.getUser().getScreenName(), R.color.highlight_clickable, false);
                updateItem.content.append(" : ");
                
                // Trimmed first so that the match offsets and the substrings below refer to the
                // same text.
                String pureContent = comment.getContent().trim();
                Matcher screenNameMatcher = TextUtil.AT_SCREEN_NAME_PATTERN.matcher(pureContent);

                // Text between matches is appended plain and each match becomes an @ span from
                // group 1. Suppose "hi @bob ok" matched at 3..7 with group 1 "bob". That gives "hi
                // ", then a span "@bob", then " ok" from the tail append below.
                int prevEnd = 0;
                while(screenNameMatcher.find()) {
                    updateItem.content.append(pureContent.substring(prevEnd, screenNameMatcher.start()));
                    appendUserSpan(updateItem.content, screenNameMatcher.group(1), R.color.highlight_at_user, true);
                    
                    prevEnd = screenNameMatcher.end();
                }
                updateItem.content.append(pureContent.substring(prevEnd));
                
                updateItem.creationTime.setText(Utils.calcDisplayTime(comment.getCommentTime()));
                // TextUtil.setNum receives both the count and whether the logged-in user liked it,
                // so it can style the number for the skin.
                TextUtil.setNum(updateItem.commentLikes, commentDetail.getLikeCount(), commentDetail.isLikedByLogin(),
                        imageLoader.skinMode());
                
                List<MobileUser> likedUsers = commentNotificationGroup.getLikedUsers();
                // The like-users line shows only when someone liked this comment. Otherwise it is
                // hidden.
                if(likedUsers.isEmpty()) {
                    updateItem.commentLikeUsers.setVisibility(View.GONE);
                }
                else {
                    // A formatted header carrying the liker count comes first, followed by the
                    // comma-joined liker names.
                    updateItem.commentLikeUsers.append(context.getString(R.string.article_notification_new_comment_likes, likedUsers.size()));
                    appendScreenNames(likedUsers, updateItem.commentLikeUsers);
                }
                
                // The comment text and the whole row both carry the comment detail as their tag,
                // so a tap on either can find the comment.
                updateItem.content.setTag(commentDetail);
                updateItem.itemView.setTag(commentDetail);
                
                notificationAggregateView.updates.addView(updateItem.itemView);
            }
        }

        // Applied after all rows are added, to the holder's own title and footer views.
        notificationAggregateView.updateSkins(imageLoader.skinMode());
        
        return convertView;
    }

    /**
     * Collects each notification's event user in order, keeping duplicates, then joins them
     * through the list overload.
     */
    private void appendScreenNames(SectionClickableTextView textView, List<? extends MobileNotification> notifications) {
        List<MobileUser> users = new ArrayList<MobileUser>(notifications.size());
        for(MobileNotification n : notifications) {
            users.add(n.getEventUser());
        }
        
        appendScreenNames(users, textView);
    }
    
    /**
     * Separators go only between names. For users a, b, c the text becomes "a、 b、 c"; for one user
     * there is no separator, and for none nothing is appended.
     */
    private void appendScreenNames(List<MobileUser> users, SectionClickableTextView textView) {
        int size = users.size();

        for(int i=0; i<size; i++) {
            appendUserSpan(textView, users.get(i).getScreenName(), R.color.highlight_clickable, false);
            
            if(i < users.size() - 1) {
                textView.append("、 ");
            }
        }
    }

    /**
     * The span's intent opens the user component URI with the screen name under the "screenName"
     * key. When atPrefix is true the visible text becomes "@" plus the name.
     */
    private void appendUserSpan(SectionClickableTextView view, String screenName, int colorResId, boolean atPrefix) {
        Bundle bundle = new Bundle();
        bundle.putString("screenName", screenName);
        view.append((atPrefix ? "@" : "") + screenName, new SectionClickableTextView.SectionClickableSpan(
                context, colorResId, Utils.createIntent(context, R.string.uri_user_component, bundle)));
    }

    /**
     * Holder for one aggregate row: the article title, a footer image, and the container that
     * receives the update rows.
     */
    private static class NotificationAggregateView extends SkinViewHolder {

        private TextView title;
        private ImageView footer;
        private LinearLayout updates;

        NotificationAggregateView(View item) {
            super(item);
            
            title = (TextView)item.findViewById(R.id.title);
            footer = (ImageView)item.findViewById(R.id.footer);
            updates = (LinearLayout)item.findViewById(R.id.updates);
        }

        /**
         * Swaps the title and footer backgrounds between their day and night drawables.
         */
        @Override
        protected void updateResources(SkinMode skinMode) {
            Utils.updateViewBackgroundResource(title
                    , R.drawable.notification_title_bg
                    , R.drawable.notification_title_bg_night, skinMode);
    
            Utils.updateViewBackgroundResource(footer
                    , R.drawable.notification_update_footer
                    , R.drawable.notification_update_footer_night, skinMode);
        }
    }

    /**
     * One update row. It is inflated anew on every getView and is never recycled, so it applies
     * its skin at construction.
     */
    private static class NotificationUpdateItem {

        NotificationUpdateItem(LayoutInflater inflater, SkinMode skinMode) {
            // Inflated with no parent; the caller adds it to the updates container afterwards.
            itemView = inflater.inflate(R.layout.notification_update_item, null);
            content = (SectionClickableTextView)itemView.findViewById(R.id.content);
            detail = (LinearLayout)itemView.findViewById(R.id.detail);
            creationTime = (TextView)itemView.findViewById(R.id.creation_time);
            commentLikes = (TextView)itemView.findViewById(R.id.comment_likes);
            commentLikeUsers = (SectionClickableTextView)itemView.findViewById(R.id.comment_like_users);

            updateResources(skinMode);
        }

        private void updateResources(SkinMode skinMode) {
            Utils.updateViewBackgroundResource(itemView
                    , R.drawable.notification_update_bg
                    , R.drawable.notification_update_bg_night, skinMode);
            
            Utils.updateViewBackgroundResource(commentLikeUsers
                    , R.drawable.notification_update_comment_like_users_bg
                    , R.drawable.notification_update_comment_like_users_bg_night, skinMode);
            
            Utils.updateTextColor(content
                    , R.color.color_7
                    , R.color.color_4, skinMode);
    
            Utils.updateTextColor(creationTime
                    , R.color.color_8
                    , R.color.color_9, skinMode);
            
            Utils.updateTextColor(commentLikeUsers
                    , R.color.color_8
                    , R.color.color_9, skinMode);
            
            Utils.updateTextColor(commentLikes
                    , R.color.color_8
                    , R.color.color_9, skinMode);
        }

        private View itemView;
        private SectionClickableTextView content;
        private LinearLayout detail;
        private TextView creationTime;
        private TextView commentLikes;
        private SectionClickableTextView commentLikeUsers;
    }
}

/*
 * Lists single notifications, one row each: the event user's round avatar, a display time, and a
 * sentence built from spans. The sentence is the user's name linking to the user screen, a
 * connective phrase chosen by notification type, and the article title linking to the article.
 * Rows are recycled through a holder kept in the view tag, and the description is cleared before
 * it is rebuilt by appending. The connective text's colour follows the image loader's skin mode.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.SectionClickableTextView;
import com.qualeto.model.domain.mobile.MobileArticleNotification;
import com.qualeto.model.domain.mobile.MobileNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationMoreListAdapter extends BaseAdapter{

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Starts empty. setNotifications replaces it with the caller's list itself, which must not be
     * null.
     */
    private List<MobileNotification> notifications;

    public NotificationMoreListAdapter(Context context, ImageLoader imageLoader){
        this.context = context;
        this.imageLoader = imageLoader;
        notifications = new ArrayList<MobileNotification>();
    }

    public void setNotifications(List<MobileNotification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NotificationItem item = null;
        if(view == null){
            view = View.inflate(context, R.layout.notification_more_list_item, null);
            item = new NotificationItem(view);
            view.setTag(item);
        } else {
            item = (NotificationItem)view.getTag();
            // Clearing is needed because the description is built only by appending. A recycled
            // row would otherwise keep the previous sentence in front of the new one.
            item.description.setText("");
        }
        MobileNotification notification = notifications.get(position);
        this.imageLoader.displayRoundAvatar(notification.getEventUser().getImageName(), item.avatar);
        item.creationTime.setText(Utils.calcDisplayTime(notification.getTime()));

        Bundle userBundle = new Bundle();
        userBundle.putString("screenName", notification.getEventUser().getScreenName());
        Intent userIntent = Utils.createIntent(context, R.string.uri_user_component, userBundle);

        // Only article notifications get an article intent; for any other kind it stays null.
        Intent articleIntent = null;
        if(notification instanceof MobileArticleNotification){
            articleIntent = BaseArticleActivity.createDefaultIntent(context, new ArticleInfo(((MobileArticleNotification) notification).getItem()));
        }

        item.description.append(notification.getEventUser().getScreenName(), new SectionClickableTextView.SectionClickableSpan(context, R.color.notification_more_list_item_text_clickable, userIntent));

        int textColorResId;
        // The connective colour is color_14 in DAY mode and color_4 in any other mode.
        if(imageLoader.skinMode() == SkinMode.DAY) {
            textColorResId = R.color.color_14;
        } else {
            textColorResId = R.color.color_4;
        }

        // Each listed type casts to MobileArticleNotification to read the article title, so these
        // types must arrive as article notifications. The phrases read roughly "@'d me",
        // "commented on" and "liked". A type with no case leaves only the user's name.
        switch(notification.getType()) {
            case AT:
                item.description.append(" @了我 ", new SectionClickableTextView.ColorSpan(context, textColorResId));
                item.description.append(((MobileArticleNotification) notification).getItem().getMetadata(),
                        new SectionClickableTextView.SectionClickableSpan(context, R.color.notification_more_list_item_text_clickable, articleIntent));
                break;
            case COMMENT:
                item.description.append(" 评论了 ", new SectionClickableTextView.ColorSpan(context, textColorResId));
                item.description.append(((MobileArticleNotification) notification).getItem().getMetadata(),
                        new SectionClickableTextView.SectionClickableSpan(context, R.color.notification_more_list_item_text_clickable, articleIntent));
                break;
            case ITEM_LIKE:
                item.description.append(" 喜欢了 ", new SectionClickableTextView.ColorSpan(context, textColorResId));
                item.description.append(((MobileArticleNotification) notification).getItem().getMetadata(),
                        new SectionClickableTextView.SectionClickableSpan(context, R.color.notification_more_list_item_text_clickable, articleIntent));
                break;
            case COMMENT_LIKE:
                // This case wraps the title in two phrases, reading roughly "liked my comment on
                // <title>".
                item.description.append(" 喜欢了我对 ", new SectionClickableTextView.ColorSpan(context, textColorResId));
                item.description.append(((MobileArticleNotification) notification).getItem().getMetadata(),
                        new SectionClickableTextView.SectionClickableSpan(context, R.color.notification_more_list_item_text_clickable, articleIntent));
                item.description.append(" 的评论 ", new SectionClickableTextView.ColorSpan(context, textColorResId));
                break;
        }
        // The avatar's tag holds the screen name for whoever handles avatar taps.
        item.avatar.setTag(notification.getEventUser().getScreenName());

        item.updateSkins(imageLoader.skinMode());

        return view;
    }

    /**
     * Holder for a notification row; only the outer layout changes with the skin.
     */
    private static class NotificationItem extends SkinViewHolder{
        private RelativeLayout itemLayout;
        private ImageView avatar;
        private SectionClickableTextView description;
        private TextView creationTime;

        public NotificationItem(View item) {
            super(item);

            itemLayout = (RelativeLayout)item.findViewById(R.id.item_layout);
            avatar = (ImageView) item.findViewById(R.id.avatar);
            description = (SectionClickableTextView) item.findViewById(R.id.description);
            creationTime = (TextView) item.findViewById(R.id.creation_time);
        }

        protected void updateResources(SkinMode skinMode) {
            Utils.updateViewBackgroundResource(itemLayout
                    , R.drawable.round_corner_item_single_bg
                    , R.drawable.round_corner_item_single_bg_night, skinMode);
        }
    }

}

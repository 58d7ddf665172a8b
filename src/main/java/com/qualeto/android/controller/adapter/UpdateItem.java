/*
 * Base holder for one update row. display fills the shared header (avatar, screen name,
 * update-type text and action time), then hands the same arguments to the subclass's
 * displaySpecific for the rest of the row. setTypeDescId must run before display, because the
 * header text is set from that string resource ID. updateResources supplies the day and night
 * backgrounds and text colours for the header views.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileUser;

public abstract class UpdateItem extends SkinViewHolder{
    
    private LinearLayout layoutItem;
    private ImageView avatar;
    private ImageView  avatarBorder;
    private FrameLayout avatarLayout;
    private TextView screenName;
    private TextView updateTypeDesc;
    private TextView actionTime;
    
    /**
     * A string resource ID; it stays 0 until setTypeDescId is called.
     */
    private int typeDescId;
    
    public UpdateItem(View view){
        super(view);
        layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        avatarBorder = (ImageView) view.findViewById(R.id.avatar_round_border);
        avatarLayout = (FrameLayout) view.findViewById(R.id.avatar_layout);
        screenName = (TextView) view.findViewById(R.id.screen_name);
        updateTypeDesc = (TextView) view.findViewById(R.id.update_type_desc);
        actionTime = (TextView) view.findViewById(R.id.action_time);
    }

    public void setTypeDescId(int typeDescId) {
        this.typeDescId = typeDescId;
    }

    public void display(int position, MobileUser user, MobileArticle article, 
            ImageLoader imageLoader, ImageDisplayPolicy policy){
        
        // display basic info
        String userScreenName = user.getScreenName();
        // The avatar layout and the name both carry the raw screen name as their tag. It may be
        // null while the visible text falls back to the anonymous string.
        avatarLayout.setTag(userScreenName);
        screenName.setTag(userScreenName);
        screenName.setText(userScreenName == null ? 
                screenName.getResources().getString(R.string.anonymous_user):userScreenName);
        // The time shown is the article's action time, not a time on the user.
        actionTime.setText(Utils.calcDisplayTime(article.getActionTime()));
        updateTypeDesc.setText(typeDescId);
        imageLoader.displayAvatar(user.getImageName(), avatar);
        
        // display specific info
        displaySpecific(position, user, article, imageLoader, policy);
    }
    
    /**
     * Called last from display, after the shared header is filled, with the same arguments.
     */
    protected abstract void displaySpecific(int position, MobileUser user, MobileArticle article, 
            ImageLoader imageLoader, ImageDisplayPolicy policy);

    /**
     * Day drawables and color_14 apply in one mode, night drawables and color_9 in the other, to
     * the card, the avatar border and all three header texts.
     */
    @Override
    public void updateResources(SkinMode skinMode) {
        Utils.updateViewBackgroundResource(layoutItem
                , R.drawable.round_corner_item_single_bg_normal
                , R.drawable.round_corner_item_single_bg_normal_night, skinMode);
        
        Utils.updateViewBackgroundResource(avatarBorder
                , R.drawable.avatar_round_border
                , R.drawable.avatar_round_border_night, skinMode);

        Utils.updateTextColor(screenName, R.color.color_14,
                R.color.color_9, skinMode);
        Utils.updateTextColor(updateTypeDesc, R.color.color_14,
                R.color.color_9, skinMode);
        Utils.updateTextColor(actionTime, R.color.color_14,
                R.color.color_9, skinMode);
    }
}

/*
 * Row holder for an update saying an article was liked. It shows the article's title, thumbnail,
 * website name, creation time and like and comment counts. It registers its description string
 * through setTypeDescId. displaySpecific binds the data and tags the info block and title with the
 * row position. updateResources applies this row's colors and icon backgrounds after the shared
 * ones from UpdateItem.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileUser;

public class BaseLikeUpdateItem extends UpdateItem {
	private RelativeLayout itemInfo;
	private TextView title;
	private ImageView contentThumbnail;
	private TextView webSiteName;
	private TextView creationTime;
	private TextView itemNumLikes;
	private TextView numComments;

	public BaseLikeUpdateItem(View container) {
		super(container);
		
        itemInfo = (RelativeLayout) container.findViewById(R.id.item_info);
        title = (TextView) container.findViewById(R.id.title);
        contentThumbnail = (ImageView) container.findViewById(R.id.content_thumbnail);
        webSiteName = (TextView) container.findViewById(R.id.web_site_name);
        creationTime = (TextView) container.findViewById(R.id.creation_time);
        itemNumLikes = (TextView) container.findViewById(R.id.item_num_likes);
        numComments = (TextView) container.findViewById(R.id.num_comments);
        
        setTypeDescId(R.string.update_item_like_desc);
	}

	/**
	 * Both the info block and the title are tagged with the same index, so either view can give
	 * back the position. The thumbnail URL is taken straight from the item rather than built from
	 * image ids.
	 */
	protected void displaySpecific(int index, MobileUser mobileUser, MobileArticle article, ImageLoader imageLoader, ImageDisplayPolicy imageDisplayPolicy) {
		MobileItemInfo itemInfo = article.getItemInfo();
        this.itemInfo.setTag(index);
        title.setText(itemInfo.getItem().getMetadata());
        title.setTag(index);
        imageDisplayPolicy.updateImage(imageLoader, contentThumbnail, itemInfo.getItem().getThumbnailUrl());
        webSiteName.setText(itemInfo.getWebsiteName());
        creationTime.setText(Utils.calcDisplayTime(itemInfo.getItem().getCreationTime()));
        // Only named likers are counted here, and the login user's like state is passed along with
        // the count. The comment count sums app and Weibo comments, so 4 and 1 show 5, and passes
        // null for the state.
        TextUtil.setNum(itemNumLikes, itemInfo.getNumUsersLikeIt(), article.isLikedByLoginUser(), imageLoader.skinMode());
        TextUtil.setNum(numComments, itemInfo.getNumUsersCommentIt() + itemInfo.getNumWeiboCommentIt(), null, imageLoader.skinMode());
	}
	
	@Override
	public void updateResources(SkinMode skinMode) {
		// Text colors are set first, and then the like and comment icons are reset as backgrounds
		// for the new skin. Only a skin change reaches this method.
		super.updateResources(skinMode);
		
        Utils.updateViewBackgroundResource(itemInfo, R.drawable.update_item_title_bg, R.drawable.update_item_title_bg_night, skinMode);
        
        Utils.updateTextColor(title, R.color.color_14, R.color.color_4, skinMode);
        Utils.updateTextColor(webSiteName, R.color.color_8, R.color.color_9, skinMode);
        Utils.updateTextColor(creationTime, R.color.color_8, R.color.color_9, skinMode);
        Utils.updateTextColor(itemNumLikes, R.color.color_8, R.color.color_9, skinMode);
        Utils.updateTextColor(numComments, R.color.color_8, R.color.color_9, skinMode);
        
        Utils.updateViewBackgroundResource(itemNumLikes, R.drawable.ic_unliked, R.drawable.ic_unliked_night, skinMode);
        
        Utils.updateViewBackgroundResource(numComments, R.drawable.ic_comment, R.drawable.ic_comment_night, skinMode);
	}

}

/*
 * Binds one article entry to a list row and colors it for day or night skin. display fills the
 * title, website, time and the like and comment counts. It hands the picture to the overridable
 * displayImage, adds a reason section when the info has one, and then calls updateSkins. State is
 * shared through tags on the row container: the read flag set in display, and the skin mode last
 * applied. updateSkins compares that skin mode so backgrounds reload only when the skin changes,
 * and otherwise refreshes only the read colors.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.ImageOperator;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;

public class ArticleItem extends SkinViewHolder{
	private TextView title;
	private TextView webSiteName;
	private TextView displayTime;
	private TextView itemNumLikes;
	private TextView numComments;
	private ImageView contentThumbnail;
	
	private LinearLayout contentLayout;
	private ArticleItemReason articleItemReason;

	public ArticleItem(View container) {
		super(container);
		title = (TextView)container.findViewById(R.id.title);
		webSiteName = (TextView)container.findViewById(R.id.web_site_name);
		displayTime = (TextView)container.findViewById(R.id.display_time);
		itemNumLikes = (TextView)container.findViewById(R.id.item_num_likes);
		numComments = (TextView)container.findViewById(R.id.num_comments);
		
		contentThumbnail = (ImageView)container.findViewById(R.id.content_thumbnail);
		
		contentLayout = (LinearLayout)container.findViewById(R.id.content_layout);
	}
	
	/**
	 * The read flag has to be stored before the updateSkins call at the end, because
	 * updateReadStatus reads it back from this tag. The index is stored on contentLayout, so the
	 * row's position can be recovered from that view later.
	 */
	public void display(ImageLoader imageLoader, MobileItemInfo itemInfo, int index, ImageDisplayPolicy imageDisplayPolicy, boolean hideWebSiteName, boolean hideDisplayTime, boolean read){
		container.setTag(R.id.reader_item_read_tag, read);
		
		MobileItem item = itemInfo.getItem();
		title.setText(item.getMetadata());
		Utils.setViewText(webSiteName, itemInfo.getWebsiteName(), hideWebSiteName ? View.GONE : View.VISIBLE);
		
		Utils.setViewText(displayTime, Utils.calcDisplayTime(itemInfo.getDisplayTime()), hideDisplayTime ? View.GONE : View.VISIBLE);
		
		// The likes shown are named plus unnamed likers, so 3 named and 2 unnamed show 5. Comments
		// add app and Weibo counts in the same way.
		Utils.setViewNum(itemNumLikes, itemInfo.getNumUsersLikeIt() + itemInfo.getNumUsersWithoutNameLikeIt());
		Utils.setViewNum(numComments, itemInfo.getNumUsersCommentIt() + itemInfo.getNumWeiboCommentIt());
		
		displayImage(imageLoader, itemInfo, imageDisplayPolicy);
		
		// The reason view is created at most once per holder. Once it exists it is kept, and every
		// later display passes the item's reason to it, whether or not that reason is null.
		if(itemInfo.getReason() != null && articleItemReason == null){
			articleItemReason = new ArticleItemReason(contentLayout);
		}
		
		if(articleItemReason != null){
			articleItemReason.display(imageLoader, itemInfo.getReason());
		}
		
		contentLayout.setTag(index);
		
		updateSkins(imageLoader.skinMode());
	}

	/**
	 * With no big image ids the URL stays null, and the policy is given null for this view.
	 * Otherwise only the first id is used.
	 */
	protected void displayImage(ImageLoader imageLoader, MobileItemInfo itemInfo, ImageDisplayPolicy imageDisplayPolicy){
		String url = null;
		if(!itemInfo.getObBigImageIds().isEmpty()){
			url = Utils.getImageUrl(itemInfo.getObBigImageIds().get(0), ImageOperator.THUMBNAIL_ITEM, itemInfo.getItem().getId());
		}
		
		imageDisplayPolicy.updateImage(imageLoader, contentThumbnail, url);
	}
	
	public ImageView getContentThumbnail() {
		return contentThumbnail;
	}
	
	@Override
	public void updateSkins(SkinMode skinMode) {
		// The container tag remembers the skin last applied to this row, and recycled rows keep
		// it. Utils.shouldUpdateSkin decides whether a full resource reload is needed.
		SkinMode itemMode = (SkinMode)container.getTag(R.id.item_skin_tag);
		if(Utils.shouldUpdateSkin(itemMode, skinMode)){
			updateResources(skinMode);
			
			container.setTag(R.id.item_skin_tag, skinMode);
		}else{
			// The read state can differ between reuses of a row even when the skin is unchanged,
			// so the text colors are still refreshed.
			updateReadStatus(skinMode);
		}
	}
	
	private void updateReadStatus(SkinMode skinMode){
		// Unboxing this tag assumes display has already stored the flag. A missing tag would throw
		// a NullPointerException here.
		boolean read = (Boolean)container.getTag(R.id.reader_item_read_tag);
		
		// Read rows use the read color pair for every field. Unread titles use a different palette
		// from the other text fields.
		Utils.updateTextColor(title, 
				read ? R.color.reader_item_content_read : R.color.color_7, 
				read ? R.color.reader_item_content_read_night : R.color.color_4, 
				skinMode);
		
		Utils.updateTextColor(webSiteName, 
				read ? R.color.reader_item_content_read : R.color.color_8, 
				read ? R.color.reader_item_content_read_night : R.color.color_9, 
				skinMode);
		
		Utils.updateTextColor(displayTime, 
				read ? R.color.reader_item_content_read : R.color.color_8, 
				read ? R.color.reader_item_content_read_night : R.color.color_9, 
				skinMode);
		
		Utils.updateTextColor(itemNumLikes, 
				read ? R.color.reader_item_content_read : R.color.color_8, 
				read ? R.color.reader_item_content_read_night : R.color.color_9, 
				skinMode);
		
		Utils.updateTextColor(numComments, 
				read ? R.color.reader_item_content_read : R.color.color_8, 
				read ? R.color.reader_item_content_read_night : R.color.color_9, 
				skinMode);
	}

	/**
	 * Swaps backgrounds for the given skin, then reapplies the text colors through
	 * updateReadStatus, so read styling survives a skin switch.
	 */
	protected void updateResources(SkinMode skinMode){
        Utils.updateViewBackgroundResource(contentLayout, R.drawable.round_corner_item_single_bg, R.drawable.round_corner_item_single_bg_night, skinMode);
        
        Utils.updateViewBackgroundResource(itemNumLikes, R.drawable.ic_unliked, R.drawable.ic_unliked_night, skinMode);
        
        Utils.updateViewBackgroundResource(numComments, R.drawable.ic_comment, R.drawable.ic_comment_night, skinMode);
        
        updateReadStatus(skinMode);
	}
}

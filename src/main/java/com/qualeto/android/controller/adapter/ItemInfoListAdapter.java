/*
 * Narrows the article list to a single layout, the plain article row, and gives each row a
 * thumbnail container sized to the screen width at a fixed 466:315 ratio. Images are requested
 * cropped to the same 466x315 size. The container is shown or hidden along with the image view
 * once the display policy has decided what to show.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.ImageOperator;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;

public class ItemInfoListAdapter extends ItemInfoListBaseAdapter{

	private int imageWidth;
	
	public ItemInfoListAdapter(Context context, ImageLoader imageLoader, DisplayMetrics displayMetrics) {
		super(context, imageLoader);
		
		Resources res = context.getResources();
		// Screen width less the image margin on both sides; for example, 1080 px wide with a 24 px
		// margin gives 1032.
		this.imageWidth = displayMetrics.widthPixels - res.getDimensionPixelSize(R.dimen.article_image_margin) * 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the article layout, whatever the reader module's type map says; ListView
		// requires this to be below the count of 1, so TYPE_ARTICLE_ITEM must be 0.
		return MobileReaderModule.TYPE_ARTICLE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	protected ArticleItem createArticleItem(View convertView) {
		return new ArticleItem(convertView){
			{
				// Runs once per new holder, sizing the container before the row is first bound.
				ImageView imageView = getContentThumbnail();
				RelativeLayout parentView = (RelativeLayout) imageView.getParent();
						
				// Size the image container to the screen width at a 466:315 aspect ratio
				ViewGroup.LayoutParams lp = parentView.getLayoutParams();
				lp.width = imageWidth;
				// Multiplying before dividing keeps precision in integer math: 1032 * 315 / 466
				// gives 697.
				lp.height = imageWidth * 315 / 466;
			}
			
			@Override
			protected void displayImage(ImageLoader imageLoader, MobileItemInfo itemInfo, ImageDisplayPolicy policy) {
				ImageView imageView = getContentThumbnail();
				RelativeLayout parentView = (RelativeLayout) imageView.getParent();
				
				String url = null;
				// Only the first big image is used; with none, the policy receives a null URL.
				if (!itemInfo.getObBigImageIds().isEmpty()) {
					url = Utils.getImageUrl(itemInfo.getObBigImageIds().get(0), ImageOperator.THUMBNAIL_CROP, itemInfo.getItem().getId(), 466, 315);
				}
				
				policy.updateImage(imageLoader, imageView, url);
				
				// The container copies the image's visibility, so a hidden image hides its sized
				// container too.
				parentView.setVisibility(imageView.getVisibility());
			}
		};
	}
}

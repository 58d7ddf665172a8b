/*
 * A list-row holder that shows three thumbnails in place of ArticleItem's single one. The
 * constructor looks up the three image views in the row. The inherited display calls the
 * overriding displayImage, which builds one thumbnail URL per image id and hands each URL to the
 * display policy.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;
import android.widget.ImageView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.domain.ImageOperator;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleImagesItem extends ArticleItem {
	
	private List<ImageView> contentThumbnailViews = new ArrayList<ImageView>(3);
	
	public ArticleImagesItem(View container) {
		super(container);
		
		contentThumbnailViews.add((ImageView)container.findViewById(R.id.content_thumbnail_0));
		contentThumbnailViews.add((ImageView)container.findViewById(R.id.content_thumbnail_1));
		contentThumbnailViews.add((ImageView)container.findViewById(R.id.content_thumbnail_2));
	}

	@Override
	protected void displayImage(ImageLoader imageLoader, MobileItemInfo itemInfo, ImageDisplayPolicy imageDisplayPolicy) {
		List<String> imageIds = itemInfo.getObBigImageIds();
		// Index i pairs the i-th big image id with the i-th thumbnail view, so the item is
		// expected to carry at least three ids. The item id goes into every URL, the same as in
		// the single-image version.
		for(int i=0; i<3; i++){
			imageDisplayPolicy.updateImage(
					imageLoader, 
					contentThumbnailViews.get(i), 
					Utils.getImageUrl(imageIds.get(i), ImageOperator.THUMBNAIL_ITEM, itemInfo.getItem().getId()));
		}
	}

}

/*
 * Concrete adapter whose factory gives every row a plain BaseLikeUpdateItem holder. List state,
 * recycling and binding stay in BaseArticleInfosAdapter.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.View;

import com.qualeto.android.model.helper.ImageLoader;

public class ArticleInfosAdapter extends BaseArticleInfosAdapter {

	public ArticleInfosAdapter(Context ctx, ImageLoader imageLoader) {
		super(ctx, imageLoader);
	}

	@Override
	protected BaseLikeUpdateItem createLikeUpdateItem(View container) {
		return new BaseLikeUpdateItem(container);
	}

}

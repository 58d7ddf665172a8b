/*
 * List adapter over a mutable list of articles. Each row inflates like_update_item and is bound
 * through a holder from the subclass factory createLikeUpdateItem. getView creates and tags a
 * holder when it inflates a new row, and takes the holder back from the tag when a row is
 * recycled. It then passes the shared user, image loader and display policy to display, and
 * applies the loader's current skin. The display policy is used as set, with no null check, so it
 * is expected to be set before rows are bound.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseArticleInfosAdapter extends BaseAdapter {
	private Context context;
	
	private MobileUser user;
	
	private ImageLoader imageLoader;
	private ImageDisplayPolicy imageDisplayPolicy;

	private List<MobileArticle> articles;
	
	private Long maxActionTimeInMs;

	public BaseArticleInfosAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		
		this.articles = new LinkedList<MobileArticle>();
	}
	
	public Long getMaxActionTimeInMs() {
		return maxActionTimeInMs;
	}

	public void setMaxActionTimeInMs(Long maxActionTimeInMs) {
		this.maxActionTimeInMs = maxActionTimeInMs;
	}

	public int getCount() {
		return articles.size();
	}

	public MobileArticle getItem(int index) {
		return articles.get(index);
	}

	/**
	 * Ids are list positions, so they shift after removeItem.
	 */
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * Removing an item refreshes the list at once. setArticles and addArticles leave
	 * notifyDataSetChanged to the caller.
	 */
	public void removeItem(int index) {
		articles.remove(index);
		notifyDataSetChanged();
	}
	
	public List<MobileArticle> getArticles() {
		return articles;
	}
	
	/**
	 * Keeps a reference to the caller's list, so removeItem and addArticles change that same list.
	 */
	public void setArticles(List<MobileArticle> articles) {
		this.articles = articles;
	}
	
	public void addArticles(List<MobileArticle> articles) {
		this.articles.addAll(articles);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BaseLikeUpdateItem updateItem = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.like_update_item, null);
			
			updateItem = createLikeUpdateItem(convertView);
			
			convertView.setOnClickListener(null);
			convertView.setTag(updateItem);
		} else {
			updateItem = (BaseLikeUpdateItem) convertView.getTag();
		}
		
		updateItem.display(position, user, getItem(position), imageLoader, imageDisplayPolicy);
		updateItem.updateSkins(imageLoader.skinMode());
		
		return convertView;
	}

	/**
	 * A null argument is ignored, so the previously set user is kept.
	 */
	public void setMobileUser(MobileUser user) {
		if(user != null){			
			this.user = user;
		}
	}
	
	public void setImageDisplayPolicy(ImageDisplayPolicy imageDisplayPolicy) {
		this.imageDisplayPolicy = imageDisplayPolicy;
	}

	protected abstract BaseLikeUpdateItem createLikeUpdateItem(View container);
}

/*
 * Lists the item infos of a MobileReaderModule, choosing per row between a plain article layout
 * and a multi-image layout from the module's position-to-type map. Each row is bound with the
 * display policy, the hide flags and whether its item id is in the read set. Subclasses can change
 * the holder through createArticleItem and the binding through displayArticleItem.
 * notifyDataSetChanged calls the module's updateModule before observers re-query counts and types.
 * A position missing from the map is reported and falls back to the plain layout, while a null map
 * is attached to the crash report and rethrown.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.SendCustomReportTask;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.acra.ACRA;

public class ItemInfoListBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	protected ImageLoader imageLoader;
	
	private MobileReaderModule readerModule;
	/**
	 * Ids of items already read, checked on every bind; insertion order is kept.
	 */
	private LinkedHashSet<String> readItemIds;
	
	private ImageDisplayPolicy imageDisplayPolicy;
	private boolean hideWebSiteName;
	private boolean hideDisplayTime;
	
	public ItemInfoListBaseAdapter(Context context, ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		
		readerModule = new MobileReaderModule();
		readItemIds = new LinkedHashSet<String>();
	}

	public MobileReaderModule getReaderModule() {
		return readerModule;
	}
	
	public void setReadItemIds(LinkedHashSet<String> readItemIds) {
		// A null argument leaves the current set in place, and no redraw is triggered.
		if (readItemIds != null){
			this.readItemIds = readItemIds;
		}
	}
	
	public void addReadItemId(String itemId){
		readItemIds.add(itemId);
		
		// Redraws so that the row for the new id shows as read.
		notifyDataSetChanged();
	}

	@Override
	public int getCount(){
		return readerModule.getItemInfos().size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public MobileItemInfo getItem(int position) {
		return readerModule.getItemInfos().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleItem articleItem = null;
		if (convertView == null){
			int viewType = getItemViewType(position);
			// Each type id maps to its own layout and holder; ArticleImagesItem serves the
			// multi-image type.
			switch(viewType){
			case MobileReaderModule.TYPE_ARTICLE_ITEM:
				convertView = inflater.inflate(R.layout.article_item, null);
				articleItem = createArticleItem(convertView);
				break;
			case MobileReaderModule.TYPE_ARTICLE_IMAGES_ITEM:
				convertView = inflater.inflate(R.layout.article_images_item, null);
				articleItem = new ArticleImagesItem(convertView);
				break;
			}
			
			// The holder is kept in the tag so recycled rows skip the inflate and view lookups.
			convertView.setTag(articleItem);
			
			convertView.setOnClickListener(null);
		}else{
			articleItem = (ArticleItem)convertView.getTag();
		}
		
		displayArticleItem(articleItem, imageLoader, getItem(position), position, imageDisplayPolicy, hideWebSiteName, hideDisplayTime);
		
		return convertView;
	}

	protected ArticleItem createArticleItem(View convertView) {
		return new ArticleItem(convertView);
	}

	protected void displayArticleItem(ArticleItem articleItem, ImageLoader imageLoader, MobileItemInfo itemInfo, int position, ImageDisplayPolicy policy, 
			boolean hideWebSiteName, boolean hideDisplayTime) {
		// The read flag comes from looking up the item's id in readItemIds.
		articleItem.display(imageLoader, getItem(position), position, imageDisplayPolicy, hideWebSiteName, hideDisplayTime, readItemIds.contains(itemInfo.getItem().getId()));
	}

	@Override
	public int getItemViewType(int position) {
		Map<String, Object> dataMap = null;
		Map<Integer, Integer> types = null;
		Integer type = null;
		
		// If the module yields no map, the module and map are added to the crash report as custom
		// data and the exception is rethrown.
		try{
			types = readerModule.getViewPositionToType();
			type = types.get(position);
		}catch(NullPointerException e){
			ACRA.getErrorReporter().putCustomData("readerModule", "" + readerModule);
			ACRA.getErrorReporter().putCustomData("types", "" + types);
			throw e;
		}
		
		if (type == null){
			// Report the missing view type and fall back to the default layout
			dataMap = new HashMap<String, Object>();
			// The type is always null at this point, so the recorded text carries the map size for
			// context.
			dataMap.put("type", type + " types size:" + types.size());
			new SendCustomReportTask().execute(dataMap, new NullPointerException("ItemInfoListBaseAdapter.NullPointerException"), Thread.currentThread());
			
			return MobileReaderModule.TYPE_ARTICLE_ITEM;
		}else
			return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two layouts handled in getView; ListView sizes its recycler by this count.
		return 2;
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs before the super call, so the module is updated before observers re-query counts
		// and types.
		readerModule.updateModule();
		
		super.notifyDataSetChanged();
	}

	public void setImageDisplayPolicy(ImageDisplayPolicy imageDisplayPolicy) {
		this.imageDisplayPolicy = imageDisplayPolicy;
	}

	/**
	 * The hide flags and the policy take effect on the next bind; none of the setters redraw.
	 */
	public void setHideWebSiteName(boolean hideWebSiteName) {
		this.hideWebSiteName = hideWebSiteName;
	}

	public void setHideDisplayTime(boolean hideDisplayTime) {
		this.hideDisplayTime = hideDisplayTime;
	}
	
}

/*
 * Backs a list of update entries, picking one of three row layouts from the runtime class of each
 * entry's update and letting a subclass build the row holder through createUpdateItem. Entries
 * live in an UpdatesData, which the adapter reads for count and items and which callers replace or
 * grow from the head with addAllFirst. UpdatesData also records the action time of the last kept
 * entry as a bound, and it can be parceled, though only each article's item info survives. Every
 * bind passes the injected ImageLoader and the optional ImageDisplayPolicy to the row.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileCommentLikeUpdate;
import com.qualeto.model.domain.mobile.MobileCommentUpdate;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileItemLikeUpdate;
import com.qualeto.model.domain.mobile.MobileUpdate;
import com.qualeto.model.domain.mobile.MobileUpdateInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.RoboGuice;

public abstract class BaseUpdateInfosAdapter extends BaseAdapter{
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Starts empty, so a new adapter reports zero rows until data is added or replaced.
	 */
	private UpdatesData updatesData = new UpdatesData();
	private ImageDisplayPolicy imageDisplayPolicy;
	
	public BaseUpdateInfosAdapter(Context context){
		this.context = context;
		// Resolved once from the context's injector and shared by every row this adapter binds.
		this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
	}
	
	@Override
	public int getCount() {
		return updatesData.getUpdateInfos().size();
	}

	@Override
	public MobileUpdateInfo getItem(int position) {
		return updatesData.getUpdateInfos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever addAllFirst inserts entries at the front.
		return position;
	}

	public UpdatesData getUpdatesData() {
		return updatesData;
	}
	
	/**
	 * Replaces the backing data without notifying observers; call notifyDataSetChanged afterwards
	 * to redraw.
	 */
	public void setUpdatesData(UpdatesData updatesData) {
		this.updatesData = updatesData;
	}

	@Override
	public int getItemViewType(int position) {
		MobileUpdateInfo updateInfo = getItem(position);
		MobileUpdate update = updateInfo.getUpdate();
		int type;
		// Maps the update's runtime class to a constant in 0..2, as ListView expects types below
		// getViewTypeCount; any other class throws.
		if (update instanceof MobileItemLikeUpdate)
			type = TYPE_LIKE_UPDATE;
		else if (update instanceof MobileCommentUpdate)
			type = TYPE_COMMENT_UPDATE;
		else if (update instanceof MobileCommentLikeUpdate)
			type = TYPE_COMMENT_LIKE_UPDATE;
		else
			throw new IllegalArgumentException("Unsupport update type: " + update.getClass());
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView sizes its recycler by this count, so it must equal the number of TYPE_
		// constants.
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateItem updateItem;
		// A fresh row is inflated for its type and its holder is stored as the tag; recycled rows
		// already carry a holder of the matching type because ListView recycles per view type.
		if (convertView == null){
			int viewType = getItemViewType(position);
			switch(viewType){
			case TYPE_LIKE_UPDATE:
				convertView = View.inflate(context, R.layout.like_update_item, null);
				break;
			case TYPE_COMMENT_UPDATE:
				convertView = View.inflate(context, R.layout.comment_update_item, null);
				break;
			case TYPE_COMMENT_LIKE_UPDATE:
				convertView = View.inflate(context, R.layout.comment_like_update_item, null);
			}
			updateItem = createUpdateItem(viewType, convertView);
			
			// setOnClickListener marks the row clickable even though the listener is null.
			convertView.setOnClickListener(null);
			convertView.setTag(updateItem);
		}else
			updateItem = (UpdateItem)convertView.getTag();
		
		MobileUpdateInfo updateInfo = getItem(position);
		
		// Binding runs on every call, fresh or recycled, so the holder must overwrite all of its
		// fields from this entry.
		updateItem.display(position, updateInfo.getUpdate().getUser(), updateInfo.getArticle(), 
				imageLoader, imageDisplayPolicy);
		// The skin is reapplied on each bind because a recycled row may have been drawn under an
		// earlier skin mode.
		updateItem.updateSkins(imageLoader.skinMode());
		
		return convertView;
	}

	protected abstract UpdateItem createUpdateItem(int viewType, View convertView);
	
	public void setImageDisplayPolicy(ImageDisplayPolicy imageDisplayPolicy){
		this.imageDisplayPolicy = imageDisplayPolicy;
	}
	
	/**
	 * Row type ids; keep them contiguous from 0 and in step with getViewTypeCount.
	 */
	final static int TYPE_LIKE_UPDATE = 0;
	final static int TYPE_COMMENT_UPDATE = 1;
	final static int TYPE_COMMENT_LIKE_UPDATE = 2;
	
	public static final class UpdatesData implements Parcelable{
		private LinkedList<MobileUpdateInfo> updateInfos;
		/**
		 * Null until addAllFirst trims the list, a setter supplies a value, or toStoreData builds
		 * a copy.
		 */
		private Long maxActionTimeInMs;

		public UpdatesData() {
			this.updateInfos = new LinkedList<MobileUpdateInfo>();
		}
		
		private UpdatesData(LinkedList<MobileUpdateInfo> updateInfos, Long maxActionTimeInMs){
			this.updateInfos = updateInfos;
			this.maxActionTimeInMs = maxActionTimeInMs;
		}
		
		/**
		 * Inserts the given entries ahead of the current ones in their given order, then trims to
		 * the first retainNumFirst and records the last kept entry's action time. Example: 15 held
		 * plus 10 added with retain 20 gives 25, so the 10 new and the first 10 old entries stay
		 * and the bound becomes the 20th entry's time. Without a trim the bound is left unchanged.
		 * retainNumFirst must be positive whenever trimming can happen, since the last kept entry
		 * is read.
		 */
		public void addAllFirst(List<MobileUpdateInfo> updateInfos, int retainNumFirst){
			this.updateInfos.addAll(0, updateInfos);
			
			if (this.updateInfos.size() > retainNumFirst){
				// Copies the sublist so the result is not a view backed by the longer list.
				this.updateInfos = new LinkedList<MobileUpdateInfo>(this.updateInfos.subList(0, retainNumFirst));
				
				setMaxActionTimeInMs(this.updateInfos.get(this.updateInfos.size() - 1).getUpdate().getActionTime().getTime());
			}
		}
		
		public List<MobileUpdateInfo> getUpdateInfos() {
			// Returns the live list; changes made through it are seen by the adapter.
			return updateInfos;
		}
		public void setUpdateInfos(LinkedList<MobileUpdateInfo> updateInfos) {
			this.updateInfos = updateInfos;
		}
		public Long getMaxActionTimeInMs() {
			return maxActionTimeInMs;
		}
		public void setMaxActionTimeInMs(Long maxActionTimeInMs) {
			this.maxActionTimeInMs = maxActionTimeInMs;
		}
		
		/**
		 * Keeps at most the first 20 entries for storage, with the bound taken from the last kept
		 * one. An empty list is stored with no bound.
		 */
		public UpdatesData toStoreData(){
			final LinkedList<MobileUpdateInfo> storeUpdateInfos;

			if (updateInfos.size() > 20)
				storeUpdateInfos = new LinkedList<MobileUpdateInfo>(updateInfos.subList(0, 20));
			else
				storeUpdateInfos = new LinkedList<MobileUpdateInfo>(updateInfos);

			return new UpdatesData(storeUpdateInfos, storeUpdateInfos.isEmpty() ? null
					: storeUpdateInfos.get(storeUpdateInfos.size() - 1).getUpdate().getActionTime().getTime());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only each entry's item info is written; the update and the rest of the article are
			// not parceled.
			List<MobileItemInfo> itemInfos = new ArrayList<MobileItemInfo>();
			for (MobileUpdateInfo updateInfo : updateInfos){
				itemInfos.add(updateInfo.getArticle().getItemInfo());
			}
			
			dest.writeList(itemInfos);
		}
		
		/**
		 * Reads back what writeToParcel wrote: each entry holds only its article's item info.
		 */
		public static final Creator<UpdatesData> CREATOR = new Creator<UpdatesData>() {
			@Override
			public UpdatesData[] newArray(int size) {
				return new UpdatesData[size];
			}
			
			@Override
			public UpdatesData createFromParcel(Parcel source) {
				List<MobileItemInfo> itemInfos = new ArrayList<MobileItemInfo>();
				source.readList(itemInfos, MobileItemInfo.class.getClassLoader());
				LinkedList<MobileUpdateInfo> updateInfos = new LinkedList<MobileUpdateInfo>();
				for (MobileItemInfo itemInfo : itemInfos) {
					updateInfos.add(new MobileUpdateInfo(null, new MobileArticle(itemInfo, false, null, null, null, false)));
				}
				// The bound is not written, so it reads as null after unparceling.
				return new UpdatesData(updateInfos, null);
			}
		};
	}
}

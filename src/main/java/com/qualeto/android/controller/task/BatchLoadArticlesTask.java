/*
 * Downloads and caches the bodies of articles that are not yet on disk. call keeps only the item
 * ids with no file under articleCacheFilename and requests them all in one batch. Each returned
 * body has its image sizes converted to the screen width and is written to that item's cache file.
 * Items that have big image thumbnails also get their image ids and URLs written as JSON to a
 * second per-item file. itemIds must be set through the constructor or setItemIds before the task
 * runs.
 */
package com.qualeto.android.controller.task;

import android.util.DisplayMetrics;

import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemContent;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

import roboguice.util.SafeAsyncTask;

public class BatchLoadArticlesTask extends SafeAsyncTask<Void> {
	
	private static final Logger logger = new Logger(BatchLoadArticlesTask.class);
	
	private HttpHelper httpHelper;
	private FileHelper fileHelper;
	private JacksonMapper jacksonMapper;
	private DisplayMetrics displayMetrics;
	
	private String articleCacheFilename;
	private String articleImageDataCacheFilename;
	
	private List<String> itemIds;
	/**
	 * Built once in the constructor; a LinkedHashMap keeps the entries in response order.
	 */
	private TypeReference<LinkedHashMap<String, MobileItemContent>> typeRef;
	
	/**
	 * One map reused for every entry; both keys are overwritten before each write, so each image
	 * data file holds only its own item's lists.
	 */
	private Map<String, List<String>> imageData;
	
	public BatchLoadArticlesTask(HttpHelper httpHelper, FileHelper fileHelper, JacksonMapper jacksonMapper, 
			DisplayMetrics displayMetrics, String articleCacheFilename, String articleImageDataCacheFilename) {
		this.httpHelper = httpHelper;
		this.fileHelper = fileHelper;
		this.jacksonMapper = jacksonMapper;
		this.displayMetrics = displayMetrics;
		this.articleCacheFilename = articleCacheFilename;
		this.articleImageDataCacheFilename = articleImageDataCacheFilename;
		this.typeRef = new TypeReference<LinkedHashMap<String, MobileItemContent>>(){};
		this.imageData = new HashMap<String, List<String>>();
	}
	
	public BatchLoadArticlesTask(HttpHelper httpHelper, FileHelper fileHelper, JacksonMapper jacksonMapper, 
			DisplayMetrics displayMetrics, String articleCacheFilename, String articleImageDataCacheFilename, List<String> itemIds) {
		this(httpHelper, fileHelper, jacksonMapper, 
				displayMetrics, articleCacheFilename, articleImageDataCacheFilename);
		this.itemIds = itemIds;
	}
	
	public void setItemIds(List<String> itemIds) {
		this.itemIds = itemIds;
	}
	
	@Override
	public Void call() throws Exception {
		List<String> newItemIds = new ArrayList<String>();
		
		Iterator<String> itemIdIterator = itemIds.iterator();
		while (itemIdIterator.hasNext()) {
			String itemId = itemIdIterator.next();
			
			// A cache file that already exists counts as downloaded, so that id is skipped without
			// checking what the file holds.
			if (fileHelper.exists(Utils.filePath(articleCacheFilename, itemId))) {
				continue;
			} else {
				logger.d("Article content hasn't been cached, itemId: " + itemId);
				newItemIds.add(itemId);
			}
		}
		
		// When every id is already cached, no request is made.
		if (!newItemIds.isEmpty()) {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			// All uncached ids go in a single request as a list under one array-style key.
			httpParams.put("itemId[]", newItemIds);
			
			String response = httpHelper.getAsString("batch/item/contents/v3", httpParams);
			
			// Keys are item ids, and each key names the cache files for that entry.
			Map<String, MobileItemContent> itemIdToItemContent = jacksonMapper.fromJson(response, getTypeRef());
			
			Iterator<Map.Entry<String, MobileItemContent>> entryIterator = 
					itemIdToItemContent.entrySet().iterator();
			while (entryIterator.hasNext()) {
				Map.Entry<String, MobileItemContent> e = entryIterator.next();
				
				MobileItemContent itemContent = e.getValue();
				
				// Image sizes in the body are adjusted to the device's pixel width before caching,
				// so cached copies match this screen.
				String content = Utils.convertImageSize(itemContent.getItemContent(), displayMetrics.widthPixels);
				
				fileHelper.write(content, 
						Utils.filePath(articleCacheFilename, e.getKey()), false);
				
				// Items without big image thumbnails get no image data file at all.
				if (!itemContent.getBigImageThumbnailUrls().isEmpty()) {
					imageData.put("imageIds", itemContent.getBigImageIds());
					imageData.put("imageUrls", itemContent.getBigImageThumbnailUrls());
						
					fileHelper.write(jacksonMapper.toJson(imageData), Utils.filePath(articleImageDataCacheFilename, e.getKey()), false);
				}
			}
		}
		
		return null;
	}
	
	TypeReference<LinkedHashMap<String, MobileItemContent>> getTypeRef() {
		return typeRef;
	}
}

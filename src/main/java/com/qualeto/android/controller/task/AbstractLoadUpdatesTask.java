/*
 * Fetches a page of update infos from a URL on a background thread and merges them into the data
 * behind an update list view, following the load mode given to execute(LoadMode). onPreExecute
 * finds the BaseUpdateInfosAdapter wrapped in the list's HeaderViewListAdapter and keeps its
 * shared UpdatesData. call sends a GET with any added params. onSuccess then refreshes, appends to
 * or replaces that data, may save it, toggles pull-to-load and queues article preloading, and
 * onFinally ends whichever list animation matches the mode.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.BaseUpdateInfosAdapter;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileUpdateInfo;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public abstract class AbstractLoadUpdatesTask extends QualetoAsyncTask<JsonNode> {
	@Inject private HttpHelper httpHelper;
	@Inject private JacksonMapper jacksonMapper;
	@Inject private FileHelper fileHelper;
	@Inject private PreferencesHelper prefHelper;
	@Inject private NetworkHelper networkHelper;
	@Inject private ArticleBatchDownloadService articleBatchDownloadService;

	protected String url;
	/**
	 * When true, a successful refresh or replace that leaves a non-empty list is written to
	 * getFilename().
	 */
	private boolean shouldSave;

	protected XListView updateInfoListView;
	protected BaseUpdateInfosAdapter updateInfosAdapter;
	protected BaseUpdateInfosAdapter.UpdatesData updatesData;
	/**
	 * Set by execute(LoadMode); a plain execute() leaves it null, which onSuccess treats like the
	 * replace branch and onFinally like a refresh.
	 */
	protected LoadMode loadMode;
	
	/**
	 * Null until onPreExecute creates it, and recreated empty on every run.
	 */
	private Map<String, Object> httpParams;
	
	protected AbstractLoadUpdatesTask(Context context, String url,
			XListView updateInfoListView, boolean shouldSave) {
		super(context);
		this.url = url;
		this.updateInfoListView = updateInfoListView;
		this.shouldSave = shouldSave;
	}
	
	@Override
	protected void onPreExecute() throws Exception {
		updateInfosAdapter = 
			(BaseUpdateInfosAdapter)(((HeaderViewListAdapter)updateInfoListView.getAdapter()).getWrappedAdapter());
		updatesData = updateInfosAdapter.getUpdatesData();
		// A fresh map per run, so params added for an earlier run never leak into the next
		// request.
		httpParams = new HashMap<String, Object>();
		updateInfosAdapter.setImageDisplayPolicy(Utils.getLoadThumbnailPolicy(prefHelper, networkHelper));
	}
	
	@Override
	public JsonNode call() throws Exception {
		return httpHelper.get(url, httpParams); 
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(JsonNode result) throws Exception {
		LinkedList<MobileUpdateInfo> updateInfos = 
				jacksonMapper.fromJson(result, new TypeReference<LinkedList<MobileUpdateInfo>>() {}, "updateInfos");
		// A response without an updateInfos list leaves the list untouched and only sends a custom
		// report carrying the login state and the raw response keyed by the URL.
		if (updateInfos == null) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("isLogin", userService.isLoggedIn());
			dataMap.put(url, result);
			new SendCustomReportTask().execute(dataMap, new NullPointerException(context.getPackageName() + ":AbstractLoadUpdatesTask.NullPointerException"), Thread.currentThread());
		} else {
			if (loadMode == LoadMode.REFRESH){
				// Runs before the clear, because showUpdateCount compares the new items against
				// the first item still in the list.
				showUpdateCount(updateInfos);
				updatesData.getUpdateInfos().clear();
				updatesData.setMaxActionTimeInMs(jacksonMapper.fromJson(result, Long.class, "maxActionTimeInMs"));
				updatesData.addAllFirst(updateInfos, 20);
			} else if (loadMode == LoadMode.LOADMORE) {
				// Load-more appends the new page, and the stored max action time moves to that
				// page's value so the next load-more continues from there.
				updatesData.getUpdateInfos().addAll(updateInfos);
				updatesData.setMaxActionTimeInMs(jacksonMapper.fromJson(result, Long.class, "maxActionTimeInMs"));
			} else {
				// Any other mode, including null, replaces the whole list and reports the full
				// size of the new list.
				if (!updateInfos.isEmpty()){
					ToastUtil.show(context,
							String.format(context.getString(R.string.load_num_update_infos), updateInfos.size()),
							Toast.LENGTH_SHORT);
				}
				updatesData.setUpdateInfos(updateInfos);
				updatesData.setMaxActionTimeInMs(jacksonMapper.fromJson(result, Long.class, "maxActionTimeInMs"));
			}
			if (shouldSave && loadMode != LoadMode.LOADMORE && !updatesData.getUpdateInfos().isEmpty())
				fileHelper.write(updatesData.toStoreData(), getFilename());
			// Pull-to-load stays enabled only while the server returned a maxActionTimeInMs; a
			// null value marks that there are no further pages.
			updateInfoListView.enablePullLoad(
					((BaseUpdateInfosAdapter)(((HeaderViewListAdapter)updateInfoListView.getAdapter()).getWrappedAdapter()))
					.getUpdatesData()
					.getMaxActionTimeInMs() != null);
			
			// Deduplicates item ids while keeping their order, e.g. articles a, b, a give preload
			// ids [a, b].
			Set<String> itemIds = new HashSet<String>();
			List<String> preloadItemIds = new ArrayList<String>();
			for (MobileUpdateInfo updateInfo : updateInfos) {
				String itemId = updateInfo.getArticle().getItemInfo().getItem().getId();
				if (itemIds.add(itemId)) {
					preloadItemIds.add(itemId);
				}
			}
			articleBatchDownloadService.preload(preloadItemIds);
		}
	}

	/**
	 * Counts the leading new items whose action time is later than the current first item, relying
	 * on newest-first order. For example, with a current first time of 1000 and new times 1300,
	 * 1200, 1000, 900, the loop stops at 1000 and shows 2. An empty current list shows the full
	 * count, and an empty new list shows nothing.
	 */
	private void showUpdateCount(List<MobileUpdateInfo> updateInfos) {
		if (!updateInfos.isEmpty()) {
			if (!updatesData.getUpdateInfos().isEmpty()) {
				long lastUpdateTime = updatesData.getUpdateInfos().get(0).getUpdate().getActionTime().getTime();
				int newUpdatesCount = 0;
				for (MobileUpdateInfo updateInfo : updateInfos) {
					if (updateInfo.getUpdate().getActionTime().getTime() <= lastUpdateTime){
						break;
					} else {
						newUpdatesCount++;
					}
				}
				if (newUpdatesCount > 0) {
					ToastUtil.show(context,
							String.format(context.getString(R.string.load_num_update_infos), newUpdatesCount),
							Toast.LENGTH_SHORT);
				}
			} else
				ToastUtil.show(context,
						String.format(context.getString(R.string.load_num_update_infos), updateInfos.size()),
						Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected void onFinally() throws RuntimeException {
		if (loadMode == LoadMode.LOADMORE)
			updateInfoListView.onLoadMoreComplete();
		else
			updateInfoListView.onRefreshComplete();		
	}

	/**
	 * httpParams exists only after onPreExecute, so entries must be added after that point, e.g.
	 * by a subclass's onPreExecute after calling super.
	 */
	public void addParam(String key, Object value) {
		httpParams.put(key, value);
	}

	/**
	 * The result depends on the task's loadMode field: the stored max action time for load-more,
	 * otherwise null so the request starts from the newest updates.
	 */
	protected Long getActionTimeInMs(LoadMode type) {
		return loadMode == LoadMode.LOADMORE ? updatesData.getMaxActionTimeInMs() : null;
	}
	
	public void execute(LoadMode loadMode) {
		this.loadMode = loadMode;
		execute();
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		ToastUtil.show(context, R.string.load_updates_error, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Name of the file that the saved UpdatesData is written to.
	 */
	public abstract String getFilename();
}

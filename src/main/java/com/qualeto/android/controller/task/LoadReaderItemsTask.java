/*
 * Loads a page of reader items for a channel into an XListView, choosing among an in-memory
 * per-channel cache, a file cache under reader_modules and the server. The execute overloads set
 * channel, load mode and order, cancel any running load and start a new one. onPreExecute may pick
 * a memory-cached module, call() falls back to the file and then the network, and onSuccess merges
 * the result into the adapter's module. A non-null cachedModule tells later steps the data came
 * from a cache; onFinally clears it. Read item ids per channel are also loaded here and exposed
 * for saving.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.ItemInfoListBaseAdapter;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ChannelType;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.domain.Order;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public class LoadReaderItemsTask extends QualetoAsyncTask<MobileReaderModule> {

	public static final String READER_MODULE_FOLDERNAME = "reader_modules";

	private String qualetoId;
	private XListView listView;
	private TextView noLikeItemsHint;
	private LoadMode loadMode;
	private ChannelItem channel;
	private Order ord;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private JacksonMapper jacksonMapper;
	@Inject
	private FileHelper fileHelper;
	@Inject
	protected NetworkHelper networkHelper;
	@Inject
	private ArticleBatchDownloadService articleBatchDownloadService;
	/**
	 * Read item ids keyed by channel name, loaded from a file on the first call() and then changed
	 * in place by addReadItemId.
	 */
	private Map<String, LinkedHashSet<String>> readIds;
	private ChannelType type;
	private ItemInfoListBaseAdapter adapter;
	@Inject
	private PreferencesHelper prefHelper;
	/**
	 * In-memory first pages keyed by channel; it lives as long as this task instance and is used
	 * only for channels where supportCache() holds.
	 */
	private Map<ChannelItem, MobileReaderModule> moduleCache;
	private MobileReaderModule cachedModule;

	public LoadReaderItemsTask(Context context, XListView listView, TextView noLikeItemsHint) {
		super(context);
		this.listView = listView;
		this.noLikeItemsHint = noLikeItemsHint;
		try {
			Bundle bundle = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			qualetoId = bundle.getString("QUALETO_ID");
			// Both manifest meta-data keys are required; a missing QUALETO_TYPE makes valueOf throw
			// and stops construction.
			type = ChannelType.valueOf(bundle.getString("QUALETO_TYPE"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		// The list view's adapter must be a HeaderViewListAdapter wrapping an
		// ItemInfoListBaseAdapter, or these casts throw.
		adapter = (ItemInfoListBaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		moduleCache = new HashMap<ChannelItem, MobileReaderModule>();
	}

	@Override
	protected void onPreExecute() throws Exception {
		adapter.setImageDisplayPolicy(Utils.getLoadBigThumbnailPolicy(prefHelper, networkHelper));
		// Only a reload consults the caches, so a load-more always goes to the network. A stale
		// file while connected shows the loading state; otherwise a memory-cached module for the
		// channel, if any, is taken here.
		if (loadMode == LoadMode.RELOAD) {
			if (!isFileCacheValid() && networkHelper.isConnected()) {
				listView.showLoadingState();
			} else if (supportCache()) {
				cachedModule = moduleCache.get(channel);
			}
		}
	}

	private boolean supportCache() {
		// Non-MAIN channels are always cacheable, but MAIN only in TIME_DESC order. For example,
		// MAIN sorted by another Order is never stored in or served from memory.
		return !ChannelItem.MAIN.equals(channel) || ord == Order.TIME_DESC;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MobileReaderModule call() throws Exception {
		if (readIds == null) {
			readIds = fileHelper.read(context.getString(R.string.path_article_read_ids_filename),
					new TypeReference<Map<String, LinkedHashSet<String>>>() {
					});
		}
		// Runs on every load, so the adapter marks read items for the current channel.
		adapter.setReadItemIds(readIds.get(channel.getName()));
		if (cachedModule != null) {
			return cachedModule;
		} else if (loadMode == LoadMode.RELOAD && (isFileCacheValid() || !networkHelper.isConnected())) {
			cachedModule = fileHelper.read(filename(), MobileReaderModule.class);
			if (!cachedModule.getItemInfos().isEmpty()) {
				if (supportCache()) {
					moduleCache.put(channel, cachedModule);
				}
				return cachedModule;
			}
			// An empty cached module is no cache: the network data below is written and preloaded.
			cachedModule = null;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		// The adapter's current page mark is read up front but sent only on a load-more.
		long nextPageMark = adapter.getReaderModule().getNextPageMark();
		MobileReaderModule module;
		// My-likes pages come from the user article endpoint as articles. They are reduced to
		// their item infos and use maxActionTimeInMs as the next page mark.
		if (ChannelItem.MY_LIKES.equals(channel)) {
			if (loadMode == LoadMode.LOADMORE) {
				params.put("m", nextPageMark);
			}
			params.put("u", userService.getLoginUserInfo().getUser().getName());
			params.put("type", "LIKED_ITEM");
			JsonNode articleJson = httpHelper.get("user/article/get", params);
			List<MobileArticle> articles = jacksonMapper.fromJson(articleJson,
					new TypeReference<ArrayList<MobileArticle>>() {
					}, "articles");
			List<MobileItemInfo> itemInfos = new ArrayList<MobileItemInfo>();
			for (MobileArticle article : articles) {
				itemInfos.add(article.getItemInfo());
			}
			Long maxActionTimeInMs = jacksonMapper.fromJson(articleJson, Long.class, "maxActionTimeInMs");
			// -1 marks a missing maxActionTimeInMs. My-likes first pages are cached whatever the
			// order; a loaded-more page never replaces the cached first page.
			module = new MobileReaderModule(itemInfos, maxActionTimeInMs == null ? -1 : maxActionTimeInMs);
			if (loadMode != LoadMode.LOADMORE) {
				moduleCache.put(channel, module);
			}
		} else {
			// SITE channels send the site id, category id and order; other types send sn/fn with
			// the same two ids. The endpoint comes from the channel type.
			if (type == ChannelType.SITE) {
				params.put("obSiteId", qualetoId);
				params.put("obCateId", channel.getId());
				params.put("ord", ord);
			} else {
				params.put("sn", qualetoId);
				params.put("fn", channel.getId());
			}
			if (loadMode == LoadMode.LOADMORE) {
				params.put("pageMark", nextPageMark);
			}
			module = httpHelper.get(type.getReaderModuleUrl(), params, new TypeReference<MobileReaderModule>() {
			}, "readerModule");
			// Load-more pages are not cached, so the memory cache holds only first pages.
			if (supportCache() && loadMode != LoadMode.LOADMORE) {
				moduleCache.put(channel, module);
			}
		}
		return module;
	}

	/**
	 * Needs readIds loaded by a completed call(). A channel's set is created on its first id,
	 * keeps insertion order and ignores a repeated id.
	 */
	public void addReadItemId(String itemId) {
		LinkedHashSet<String> channelReadIds = readIds.get(channel.getName());
		if (channelReadIds == null) {
			channelReadIds = new LinkedHashSet<String>();
			readIds.put(channel.getName(), channelReadIds);
		}
		channelReadIds.add(itemId);
	}

	/**
	 * Returns the live map, so later addReadItemId calls show up in it.
	 */
	public Map<String, LinkedHashSet<String>> getArticleReadIds() {
		return readIds;
	}

	private boolean isFileCacheValid() {
		Date lastModifiedTime = fileHelper.getFileLastModifiedTime(filename(),
				ChannelItem.MY_LIKES.equals(channel));
		// 12 hours is 43,200,000 ms. A file written 11 hours ago is fresh, one written 13 hours
		// ago is stale, and a missing file (null time) is stale.
		return lastModifiedTime != null && System.currentTimeMillis() - lastModifiedTime.getTime() < 1000 * 60 * 60
				* 12;
	}

	private String filename() {
		String folder = READER_MODULE_FOLDERNAME;
		// MAIN gets one folder per order, so each order keeps a separate file; every other channel
		// has a single file.
		if (ChannelItem.MAIN.equals(channel)) {
			folder += "/" + ord.name();
		}
		return Utils.filePath(folder, channel.getName());
	}

	@Override
	protected void onInterrupted(Exception e) {
		logger.w("Interrupted while loading reader module for " + channel.getName());
	}

	@Override
	protected void processOwnException(Exception ex) throws RuntimeException {
		// Shows a short toast naming the channel whose items failed to load.
		ToastUtil.show(context, context.getString(R.string.load_item_infos_error, channel.getName()),
				Toast.LENGTH_SHORT);
	}

	@Override
	protected void onSuccess(MobileReaderModule newModule) throws Exception {
		MobileReaderModule module = adapter.getReaderModule();
		// A load-more appends to the adapter's module. A reload replaces its content, saves it to
		// file when it came from the network and shows the empty hint only for an empty my-likes
		// channel.
		if (loadMode == LoadMode.LOADMORE) {
			module.append(newModule);
		} else {
			module.update(newModule);
			// A non-null cachedModule means the data came from a cache, so it is not written back and
			// nothing is preloaded.
			if (cachedModule == null) {
				fileHelper.write(module, filename(), ChannelItem.MY_LIKES.equals(channel));
			}
			noLikeItemsHint.setVisibility(ChannelItem.MY_LIKES.equals(channel) && module.getItemInfos().isEmpty()? View.VISIBLE : View.GONE);
		}
		if(cachedModule == null){
			// Preloads articles for every item in the adapter's module, which after a load-more
			// includes the earlier pages.
			articleBatchDownloadService.preload(Utils.transformList(module.getItemInfos(),
					new Utils.Transformer<MobileItemInfo, String>() {

						@Override
						public String transform(MobileItemInfo itemInfo) {
							return itemInfo.getItem().getId();
						}
					}));
		}
	}

	@Override
	protected void onFinally() throws RuntimeException {
		// A reload also scrolls back to the top. Pull-to-load stays enabled only while the module
		// reports another page.
		if (loadMode == LoadMode.LOADMORE) {
			listView.onLoadMoreComplete();
		} else {
			listView.onRefreshComplete();
			listView.setSelection(0);
		}
		listView.enablePullLoad(adapter.getReaderModule().hasNext());
		// cachedModule is reset so the next run checks the caches again.
		cachedModule = null;
	}

	public void execute() {
		try {
			// Cancelling first keeps at most one load running. An UnsupportedOperationException
			// from cancel is ignored so the new run still starts.
			this.cancel(true);
		} catch (UnsupportedOperationException ignored) {

		}
		super.execute();
	}

	/**
	 * Choosing a channel always resets to a reload in TIME_DESC order.
	 */
	public void execute(ChannelItem channel) {
		this.channel = channel;
		loadMode = LoadMode.RELOAD;
		ord = Order.TIME_DESC;
		execute();
	}

	public void execute(LoadMode loadMode) {
		// execute(ChannelItem) must have been called first; without a channel this only logs a
		// warning and loads nothing.
		if (channel == null) {
			logger.w("LoadReaderItemsTask::execute(channel) needs to be call before this method.");
		} else {
			this.loadMode = loadMode;
			execute();
		}
	}

	public void execute(Order ord) {
		if (channel == null) {
			logger.w("LoadReaderItemsTask::execute(channel) needs to be call before this method.");
		} else {
			// Changing the order forces a reload, since the pages already shown belong to the
			// previous order.
			loadMode = LoadMode.RELOAD;
			this.ord = ord;
			execute();
		}
	}

}

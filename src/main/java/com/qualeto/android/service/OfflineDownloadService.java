/*
 * onStartCommand reads the channel list and icon, registers the notification channel on Android O
 * and later, goes to the foreground, and starts a single worker thread. The thread walks the
 * channels in order, rewriting the shared notification before each one, and calls download for
 * each. download picks the request by channel kind: the login user's liked articles, or the app's
 * site or other module read from manifest meta-data. It writes the resulting module to a file and
 * then fetches the contents of its articles. The stopped flag, set by onDestroy on the main
 * thread, is read by the worker between channels and before each content batch.
 */
package com.qualeto.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.LoadReaderItemsTask;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ChannelType;
import com.qualeto.android.model.domain.Order;
import com.qualeto.android.model.domain.ProcessItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

import roboguice.service.RoboService;

/**
 * Downloads the chosen channels (extra "processItems") for reading offline: each channel's first
 * page of articles into the file the reader list reads, then those articles' contents. It runs in
 * the foreground, its notification (icon: extra "icResId") naming the channel in progress, and
 * stops when done or stopped. A start while a download runs is ignored.
 */
public class OfflineDownloadService extends RoboService {
	private static final Logger logger = new Logger(OfflineDownloadService.class);
	/**
	 * startForeground and every later notify use this one id, so each progress update replaces the
	 * foreground notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Registered in onStartCommand on Android O and later, and passed to the notification builder
	 * there.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "offline_download";

	@Inject
	private HttpHelper httpHelper;
	@Inject
	private FileHelper fileHelper;
	@Inject
	private JacksonMapper jacksonMapper;
	@Inject
	private UserService userService;
	@Inject
	private ArticleBatchDownloadService articleBatchDownloadService;

	/**
	 * Never reset to null, so within one service instance only the first onStartCommand starts a
	 * thread.
	 */
	private Thread worker;
	/**
	 * volatile because onDestroy writes it on the main thread while the worker reads it; a request
	 * already under way is not interrupted.
	 */
	private volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null) {
			// The extra comes back as a Serializable, hence the unchecked cast to the list the
			// caller put in.
			final List<ProcessItem> items = (List<ProcessItem>) intent.getSerializableExtra("processItems");
			final int icResId = intent.getIntExtra("icResId", android.R.drawable.stat_sys_download);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager().createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						getString(R.string.offline_download), NotificationManager.IMPORTANCE_LOW));
			}
			// The notification starts with empty text; the worker fills in the channel name once
			// it begins.
			startForeground(NOTIFICATION_ID, notification(icResId, ""));
			worker = new Thread("OfflineDownload") {
				@Override
				public void run() {
					for (int i = 0; i < items.size() && !stopped; i++) {
						ProcessItem item = items.get(i);
						// For example, the third of five channels named News shows "News (3/5)".
						notificationManager().notify(NOTIFICATION_ID,
								notification(icResId, item.getName() + " (" + (i + 1) + "/" + items.size() + ")"));
						try {
							download(item);
						} catch (Exception e) {
							logger.e("Fail to download channel " + item.getName(), e);
						}
					}
					// Runs after the last channel and also after a stop, which ends the loop
					// early.
					stopSelf();
				}
			};
			worker.start();
		}
		// If the process is killed, the system does not restart the service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only raises the flag; the thread is neither joined nor interrupted, so it finishes its
		// current step first.
		stopped = true;
		super.onDestroy();
	}

	/**
	 * Fetches the list as LoadReaderItemsTask does and writes it where that task reads it.
	 */
	private void download(ProcessItem item) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		MobileReaderModule module;
		String folder = LoadReaderItemsTask.READER_MODULE_FOLDERNAME;
		boolean myLikes = ChannelItem.MY_LIKES.getName().equals(item.getName());
		if (myLikes) {
			// Needs a login user; without one this throws, and run logs it as a failed channel.
			params.put("u", userService.getLoginUserInfo().getUser().getName());
			params.put("type", "LIKED_ITEM");
			JsonNode node = httpHelper.get("user/article/get", params);
			List<MobileItemInfo> itemInfos = new ArrayList<MobileItemInfo>();
			for (MobileArticle article : jacksonMapper.fromJson(node, new TypeReference<ArrayList<MobileArticle>>() {
			}, "articles")) {
				itemInfos.add(article.getItemInfo());
			}
			Long maxActionTimeInMs = jacksonMapper.fromJson(node, Long.class, "maxActionTimeInMs");
			// A response without maxActionTimeInMs yields -1.
			module = new MobileReaderModule(itemInfos, maxActionTimeInMs == null ? -1 : maxActionTimeInMs);
		} else {
			Bundle metadata = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Channel type and id come from the app's manifest meta-data, not from the item.
			ChannelType type = ChannelType.valueOf(metadata.getString("QUALETO_TYPE"));
			// Site modules are asked for by site id, category id and newest first; the other types
			// use sn and fn.
			if (type == ChannelType.SITE) {
				params.put("obSiteId", metadata.getString("QUALETO_ID"));
				params.put("obCateId", item.getId());
				params.put("ord", Order.TIME_DESC);
			} else {
				params.put("sn", metadata.getString("QUALETO_ID"));
				params.put("fn", item.getId());
			}
			module = httpHelper.get(type.getReaderModuleUrl(), params, new TypeReference<MobileReaderModule>() {
			}, "readerModule");
			if (ChannelItem.MAIN.getName().equals(item.getName())) {
				// The main channel is kept in a subfolder named after the order,
				// READER_MODULE_FOLDERNAME + "/TIME_DESC".
				folder += "/" + Order.TIME_DESC.name();
			}
		}
		fileHelper.write(module, Utils.filePath(folder, item.getName()), myLikes);

		List<String> itemIds = new ArrayList<String>();
		for (MobileItemInfo itemInfo : module.getItemInfos()) {
			itemIds.add(itemInfo.getItem().getId());
		}
		// Skips fetching contents if a stop came while the list was downloading; the list file is
		// already written.
		if (!stopped) {
			articleBatchDownloadService.createTask(itemIds).call();
		}
	}

	private Notification notification(int icResId, String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this,
				NOTIFICATION_CHANNEL_ID) : new Notification.Builder(this);
		// Ongoing, so the user cannot swipe it away while the download runs.
		return builder.setSmallIcon(icResId).setContentTitle(getString(R.string.offline_download))
				.setContentText(text).setOngoing(true).build();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
}

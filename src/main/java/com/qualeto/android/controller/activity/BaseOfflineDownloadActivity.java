/*
 * Lists the channels to download and starts the download service with them. initList reads the
 * saved on/off map from preferences, falling back to an empty map. It also reads the channel file
 * and hands both to the subclass's initDownloadList, which adds rows through addItem. The
 * displayed rows and downloadItems stay in the same order. The start button sends those items to
 * the service. The list is rebuilt when the settings screen reports a change.
 */
package com.qualeto.android.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.ProcessItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Lists the channels chosen for offline download (a channel switched off in the settings is left
 * out) and starts the download service for them.
 */
public abstract class BaseOfflineDownloadActivity<T> extends TrackedRoboActivity {
	/**
	 * The settings screen writes this same key and type.
	 */
	static final String PREF_CHANNEL_STATE = "offline_download_channel_state";
	static final TypeReference<Map<ProcessItem, Boolean>> CHANNEL_STATE_TYPE = new TypeReference<Map<ProcessItem, Boolean>>() {
	};

	@Inject
	private FileHelper fileHelper;

	private LinearLayout processList;
	private Map<ProcessItem, Boolean> channelState;
	private final List<ProcessItem> downloadItems = new ArrayList<ProcessItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_download);
		processList = (LinearLayout) findViewById(R.id.process_list);
		initTopBar();
		findViewById(R.id.start_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createDownloadServiceIntent();
				// A new list with the items in display order.
				intent.putExtra("processItems", new ArrayList<ProcessItem>(downloadItems));
				startService(intent);
				ToastUtil.show(getApplicationContext(), R.string.toast_offline_download_started, Toast.LENGTH_SHORT);
			}
		});
		initList();
	}

	private void initList() {
		// Both are cleared, so a rebuild after a settings change does not add duplicate rows.
		processList.removeAllViews();
		downloadItems.clear();
		channelState = prefHelper.get(CHANNEL_STATE_TYPE, PREF_CHANNEL_STATE, new HashMap<ProcessItem, Boolean>());
		initDownloadList(channelState, readChannels(fileHelper, getString(R.string.path_reader_channels_filename),
				getChannelsTypeRef()));
	}

	/**
	 * The settings screen answers RESULT_OK when it changed the choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			initList();
		}
	}

	/**
	 * The channels MainActivity last loaded; none when it has not loaded any yet.
	 */
	static <T> List<T> readChannels(FileHelper fileHelper, String filename, TypeReference<List<T>> typeRef) {
		try {
			return fileHelper.read(filename, typeRef);
		} catch (Exception e) {
			// Any failure, whether a missing file or unreadable content, yields an empty list and
			// so an empty screen.
			return new ArrayList<T>();
		}
	}

	protected void addItem(int position, ProcessItem item, int backgroundResId) {
		// Only an explicit false hides a channel. A channel with no saved entry, such as a new
		// one, counts as on.
		if (Boolean.FALSE.equals(channelState.get(item))) {
			return;
		}
		View row = getLayoutInflater().inflate(R.layout.offline_download_item, processList, false);
		((TextView) row.findViewById(R.id.process_item_name)).setText(item.getName());
		row.setBackgroundResource(backgroundResId);
		// The position is clamped to the current size. Asking for 5 with 2 rows inserts at 2, so
		// rows and downloadItems keep matching index by index.
		position = Math.min(position, downloadItems.size());
		processList.addView(row, position);
		downloadItems.add(position, item);
	}

	/**
	 * Counts only the channels that are shown, which means the ones switched on.
	 */
	protected int getCurrentDownloadChannelCount() {
		return downloadItems.size();
	}

	protected abstract void initTopBar();

	protected abstract void initDownloadList(Map<ProcessItem, Boolean> channelNameToDownloadState, List<T> channels);

	protected abstract TypeReference<List<T>> getChannelsTypeRef();

	protected abstract ProcessItem create(T channel);

	protected abstract Intent createDownloadServiceIntent();
}

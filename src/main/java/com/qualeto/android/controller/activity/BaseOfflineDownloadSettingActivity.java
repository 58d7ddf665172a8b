/*
 * Edits the per-channel on/off choice. onCreate copies the saved map so edits stay local, reads
 * the channel file and lets the subclass add rows through addItem. Each checkbox toggle updates
 * the map and marks it changed. saveState writes the map and answers RESULT_OK only if something
 * changed; it runs before a download starts and whenever finish is called. The start button sends
 * the items that the subclass's processItems builds from the current choice.
 */
package com.qualeto.android.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Switches channels on and off for offline download; the choice is saved when the screen closes
 * (RESULT_OK when it changed), and the download can be started from here too.
 */
public abstract class BaseOfflineDownloadSettingActivity<T> extends TrackedRoboActivity {
	@Inject
	private FileHelper fileHelper;

	private LinearLayout processList;
	private Map<ProcessItem, Boolean> channelState;
	private List<T> channels;
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_download);
		processList = (LinearLayout) findViewById(R.id.process_list);
		// Copied into a new map, so toggles never change the map that prefHelper returned.
		channelState = new HashMap<ProcessItem, Boolean>(prefHelper.get(
				BaseOfflineDownloadActivity.CHANNEL_STATE_TYPE, BaseOfflineDownloadActivity.PREF_CHANNEL_STATE,
				new HashMap<ProcessItem, Boolean>()));
		channels = BaseOfflineDownloadActivity.readChannels(fileHelper,
				getString(R.string.path_reader_channels_filename), getChannelsTypeRef());
		initTopBar();
		initChannelList(channels);
		findViewById(R.id.start_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves first, so the stored choice matches what is sent to the service.
				saveState();
				Intent intent = createDownloadServiceIntent();
				intent.putExtra("processItems", processItems(channelState, channels));
				startService(intent);
				ToastUtil.show(getApplicationContext(), R.string.toast_offline_download_started, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * A row is switched on unless its state is saved as false.
	 */
	protected void addItem(final ProcessItem item, int backgroundResId) {
		View row = getLayoutInflater().inflate(R.layout.offline_download_item, processList, false);
		((TextView) row.findViewById(R.id.process_item_name)).setText(item.getName());
		row.setBackgroundResource(backgroundResId);
		CheckBox check = (CheckBox) row.findViewById(R.id.process_item_check);
		check.setVisibility(View.VISIBLE);
		// A channel is checked when its saved state is true or missing.
		check.setChecked(!Boolean.FALSE.equals(channelState.get(item)));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any toggle marks the map changed, even one that is undone later. Checking and
				// then unchecking a box still saves and answers RESULT_OK.
				channelState.put(item, isChecked);
				changed = true;
			}
		});
		processList.addView(row);
	}

	private void saveState() {
		if (changed) {
			// RESULT_OK makes the download list screen rebuild its rows.
			prefHelper.save(channelState, BaseOfflineDownloadActivity.PREF_CHANNEL_STATE);
			setResult(RESULT_OK);
		}
	}

	@Override
	public void finish() {
		// Every close through finish saves the choice first.
		saveState();
		super.finish();
	}

	protected abstract void initTopBar();

	protected abstract void initChannelList(List<T> channels);

	protected abstract ArrayList<ProcessItem> processItems(Map<ProcessItem, Boolean> channelNameToDownloadState,
			List<T> channels);

	protected abstract TypeReference<List<T>> getChannelsTypeRef();

	protected abstract ProcessItem create(T channel);

	protected abstract Intent createDownloadServiceIntent();
}

/*
 * Shows channels in a ListView whose ChannelListAdapter is built once in onCreate with the
 * injected image loader and attached in onViewCreated; callers reach that adapter through
 * getChannelListAdapter to feed it data.
 */
package com.qualeto.android.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.adapter.ChannelListAdapter;
import com.qualeto.android.model.helper.ImageLoader;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ChannelListFragment extends RoboFragment {

	@Inject
	private ImageLoader imageLoader;
	@InjectView(R.id.channel_list)
	private ListView channelList;
	private ChannelListAdapter channelListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than with the view, so one adapter serves every view this
		// fragment inflates and the getter returns it before any view exists.
		channelListAdapter = new ChannelListAdapter(getActivity(), imageLoader);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        channelList.setAdapter(channelListAdapter);
	}
	
	public ChannelListAdapter getChannelListAdapter() {
		return channelListAdapter;
	}
	
}

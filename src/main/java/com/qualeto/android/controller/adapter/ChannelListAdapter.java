/*
 * Shows the channel list, each row with an icon, a name and a selection marker, and highlights the
 * row whose channel equals the current channel. Callers supply the list with setChannels and mark
 * the selection with setCurrentChannel, which redraws; icons load through the shared ImageLoader.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ChannelType;
import com.qualeto.android.model.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private ChannelItem currentChannel;
	private List<ChannelItem> channels;
	private LayoutInflater factory;
	private ImageLoader imageLoader;
	private int white;
	private int gray;
	
	public ChannelListAdapter(Context context, ImageLoader imageLoader){
		this.imageLoader = imageLoader;
		
		factory = LayoutInflater.from(context);
		
		channels = new ArrayList<ChannelItem>();
		
		// Both text colors are resolved once here and reused on every bind.
		white = context.getResources().getColor(android.R.color.white);
		gray = context.getResources().getColor(R.color.gray);
	}

	public int getCount() {
		return channels.size();
	}

	public ChannelItem getItem(int position) {
		return channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelItemViewHoder viewHolder;
		if (convertView == null){
			convertView = factory.inflate(R.layout.channel_list_item, parent, false);
			viewHolder = new ChannelItemViewHoder(convertView);
			// The holder goes under the view_tag key because the plain tag is overwritten with the
			// bound channel on every bind.
			convertView.setTag(R.id.view_tag, viewHolder);
		}else
			viewHolder = (ChannelItemViewHoder)convertView.getTag(R.id.view_tag);
		
		ChannelItem channel = getItem(position);
		// Lets code holding the row view recover its channel with getTag().
		convertView.setTag(channel);
		
		// USER channels always get the fixed icon; others load from their URL, passing the like
		// drawable for MY_LIKES and the default icon otherwise.
		if (channel.getType() == ChannelType.USER) {
			viewHolder.image.setImageResource(R.drawable.default_channel_icon);
		} else {
			imageLoader.displayImage(
					channel.getImageUrl(), viewHolder.image, null, 
					ChannelItem.MY_LIKES.equals(channel) ? R.drawable.like : R.drawable.default_channel_icon);
		}
		viewHolder.channelName.setText(channel.getName());
		
		// Selection is decided by equals, so a null current channel highlights no row.
		if (channel.equals(getCurrentChannel())){
			viewHolder.line.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.channel_list_item_bg_selected);
			viewHolder.channelName.setTextColor(white);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift when the selection moves.
			viewHolder.line.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.channel_list_item_bg);
			viewHolder.channelName.setTextColor(gray);
		}
		
		return convertView;
	}
	
	/**
	 * Takes the caller's list as is and does not notify; the list redraws on the next
	 * notifyDataSetChanged, for example from setCurrentChannel.
	 */
	public void setChannels(List<ChannelItem> channels){
		this.channels = channels;
	}
	
	public void setCurrentChannel(ChannelItem channel){
		this.currentChannel = channel;
		
		notifyDataSetChanged();
	}
	
	public ChannelItem getCurrentChannel(){
		return currentChannel;
	}
	
	private static final class ChannelItemViewHoder{
		private ImageView line;
		private ImageView image;
		private TextView channelName;
		
		private ChannelItemViewHoder(View view){
			line = (ImageView) view.findViewById(R.id.selected_line);
			image = (ImageView) view.findViewById(R.id.image);
			channelName = (TextView) view.findViewById(R.id.name);
		}
	}

}

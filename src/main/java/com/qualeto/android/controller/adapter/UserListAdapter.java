/*
 * Lists users from the adapter's own copy of the list, showing a follow toggle only in RELATION
 * lists and never on the login user's own row. setUsers replaces the list, addUsers appends a
 * page, and updateFollowed flips the follow flag after a relation change; each then refreshes the
 * views. Users are matched by name, while the row shows the screen name.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.domain.mobile.MobileUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * User rows. The row carries the screen name for clickOnUser; RELATION rows of other users carry
 * a follow button for clickOnFollow, tagged with the user and, under user_info_tag, whether the
 * login user follows them.
 */
public class UserListAdapter extends BaseAdapter {

	public enum UserListType {
		LIKER, RELATION
	}

	private LayoutInflater inflater;
	private UserListType type;
	private MobileUser loginUser;
	private ImageLoader imageLoader;
	private List<MobileUserInfo> users = new ArrayList<MobileUserInfo>();

	public UserListAdapter(Context context, UserListType type, MobileUser loginUser, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		this.loginUser = loginUser;
		this.imageLoader = imageLoader;
	}

	public void setUsers(List<MobileUserInfo> users) {
		// Copied so that later changes to the caller's list do not change the rows, and so that
		// addUsers always appends to a list this adapter owns.
		this.users = new ArrayList<MobileUserInfo>(users);
		notifyDataSetChanged();
	}

	public void addUsers(List<MobileUserInfo> users) {
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	/**
	 * Flips rather than sets the flag, so it must run once per finished follow or unfollow; every
	 * entry with that name is flipped, duplicates included.
	 */
	public void updateFollowed(MobileUser user) {
		for (MobileUserInfo info : users) {
			if (info.getUser().getName().equals(user.getName())) {
				info.setFollowedByLoginUser(!info.isFollowedByLoginUser());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public MobileUserInfo getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_list_item, parent, false);
		}
		MobileUserInfo info = getItem(position);
		MobileUser user = info.getUser();
		convertView.setTag(user.getScreenName());
		imageLoader.displayAvatar(user.getImageName(), (ImageView) convertView.findViewById(R.id.avatar));
		((TextView) convertView.findViewById(R.id.screen_name)).setText(user.getScreenName());

		Button follow = (Button) convertView.findViewById(R.id.follow);
		// With no login user, no row counts as self, so every RELATION row shows the button.
		boolean self = loginUser != null && user.getName().equals(loginUser.getName());
		if (type == UserListType.RELATION && !self) {
			follow.setVisibility(View.VISIBLE);
			follow.setText(info.isFollowedByLoginUser() ? R.string.user_list_unfollow : R.string.user_list_follow);
			follow.setTag(user);
			follow.setTag(R.id.user_info_tag, info.isFollowedByLoginUser());
		} else {
			// Hidden explicitly because a recycled row may have shown the button for another user.
			follow.setVisibility(View.GONE);
		}
		return convertView;
	}
}

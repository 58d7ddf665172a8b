package com.qualeto.android.view;

import android.content.Context;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;

/**
 * Built from user_list_view_header; the skin is applied once at construction.
 */
public class UserListViewHeader extends BaseUserListViewHeader {

	public UserListViewHeader(Context context, SkinMode skinMode) {
		super(context, R.layout.user_list_view_header);
		updateSkins(skinMode);
	}
}

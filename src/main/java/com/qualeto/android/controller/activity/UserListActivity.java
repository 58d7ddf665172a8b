/*
 * Titles the user list with the item-likers title when userListIdType is ITEM_ID, and with the
 * comment-likers title otherwise.
 */
package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.view.TopBar;

public class UserListActivity extends BaseUserListActivity {
	@Inject
	private TopBar topBar;

	@Override
	protected void initTopBar() {
		topBar.setTitle(getString(userListIdType == UserListIdType.ITEM_ID ? R.string.users_like_item
				: R.string.menu_item_name_like_comment_users));
	}
}

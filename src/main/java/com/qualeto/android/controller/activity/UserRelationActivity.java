/*
 * Titles the relation list by looking up userPageRelationType in userPageRelationTypeNameMap.
 */
package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.view.TopBar;

public class UserRelationActivity extends BaseUserRelationActicity {
	@Inject
	private TopBar topBar;

	@Override
	protected void initTopBar() {
		topBar.setTitle(userPageRelationTypeNameMap.get(userPageRelationType));
	}
}

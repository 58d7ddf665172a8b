/*
 * Sets the top-bar title of BaseNotificationMoreActivity from the title resource of its type.
 */
package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.view.TopBar;

public class NotificationMoreActivity extends BaseNotificationMoreActivity {
	@Inject
	private TopBar topBar;

	@Override
	protected void initTopBar() {
		topBar.setTitle(getString(type.getTitleResId()));
	}
}

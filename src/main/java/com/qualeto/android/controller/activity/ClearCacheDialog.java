/*
 * A confirm dialog whose confirm button starts a ClearCacheWorker, handing it this builder so the
 * worker can reach the context and the settings screen kept here.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;

import com.qualeto.android.view.MessageDialog;

/**
 * Asks before clearing the cache; ClearCacheWorker reads both fields.
 */
class ClearCacheDialog extends MessageDialog.ConfirmDialogBuilder {
	final Context context;
	final SettingsActivity settingsActivity;

	ClearCacheDialog(Context context, SettingsActivity settingsActivity, int messageResId) {
		super(context, messageResId);
		this.context = context;
		this.settingsActivity = settingsActivity;
	}

	@Override
	protected void onConfirm() {
		new ClearCacheWorker(this, context).execute();
	}
}

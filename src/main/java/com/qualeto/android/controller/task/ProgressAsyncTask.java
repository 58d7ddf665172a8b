package com.qualeto.android.controller.task;

import android.content.Context;

import com.qualeto.android.commons.R;
import com.qualeto.android.view.ProgressingDialog;

/**
 * Shows a progress dialog for each run; the context must be an Activity.
 */
public abstract class ProgressAsyncTask<T> extends QualetoAsyncTask<T> {

	private ProgressingDialog progressDialog;

	protected ProgressAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() throws Exception {
		// Created once and reused by later runs of this task.
		if (progressDialog == null) {
			progressDialog = new ProgressingDialog(context, R.string.progressing_text_loading);
		}
		progressDialog.show();
	}

	@Override
	protected void onFinally() throws RuntimeException {
		// Null when onPreExecute threw before showing it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}

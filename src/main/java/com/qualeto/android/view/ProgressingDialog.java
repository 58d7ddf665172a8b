package com.qualeto.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate, not cancelable progress dialog with a message.
 */
public class ProgressingDialog extends ProgressDialog {

	public ProgressingDialog(Context context, int messageResId) {
		super(context);
		setMessage(context.getString(messageResId));
		setIndeterminate(true);
		// The back key and outside taps cannot close it, so the caller must dismiss it.
		setCancelable(false);
	}
}

package com.qualeto.android.view;

import android.content.Context;

/**
 * A one-time hint before an action: button 1 goes ahead with it, the other button drops it.
 */
public abstract class UserPromptDialogBuilder extends MessageDialog.ConfirmDialogBuilder {

	public UserPromptDialogBuilder(Context context, int messageResId) {
		super(context, messageResId);
	}

	public abstract void onClickButton1();

	/**
	 * Confirm calls onClickButton1; the cancel button only closes the dialog.
	 */
	@Override
	protected void onConfirm() {
		onClickButton1();
	}
}

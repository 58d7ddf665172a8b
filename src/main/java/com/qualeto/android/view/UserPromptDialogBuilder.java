package com.qualeto.android.view;

import android.content.Context;
import android.content.DialogInterface;

import com.qualeto.android.commons.R;

/**
 * A one-time hint before an action: button 1 goes ahead with it, the other button drops it.
 */
public abstract class UserPromptDialogBuilder {
	private Context context;
	private int messageResId;

	public UserPromptDialogBuilder(Context context, int messageResId) {
		this.context = context;
		this.messageResId = messageResId;
	}

	public abstract void onClickButton1();

	public MessageDialog show() {
		MessageDialog dialog = new MessageDialog(context, messageResId, R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				onClickButton1();
			}
		});
		dialog.show();
		return dialog;
	}
}

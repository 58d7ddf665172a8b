package com.qualeto.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualeto.android.commons.R;

/**
 * A message with an action button and a cancel button; either button closes it.
 */
public class MessageDialog extends AlertDialog {

	/**
	 * The cancel button gets no listener, so onButton runs only on the action button and cancel
	 * only closes the dialog.
	 */
	public MessageDialog(Context context, int messageResId, DialogInterface.OnClickListener onButton) {
		super(context);
		setMessage(context.getString(messageResId));
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), onButton);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Asks to confirm; onConfirm runs only on the confirm button.
	 */
	public static abstract class ConfirmDialogBuilder {
		protected Context context;
		private int messageResId;

		public ConfirmDialogBuilder(Context context, int messageResId) {
			this.context = context;
			this.messageResId = messageResId;
		}

		protected abstract void onConfirm();

		/**
		 * Each call builds and shows a new dialog, so calling it twice stacks two dialogs.
		 */
		public void show() {
			new MessageDialog(context, messageResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					onConfirm();
				}
			}).show();
		}
	}
}

package com.qualeto.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes and shows a toast, returning it so the caller can show or cancel it again.
 */
public final class ToastUtil {
	private ToastUtil() {
	}

	public static Toast show(Context context, int resId, int duration) {
		// resId must name a string resource; it is resolved before the toast is made.
		return show(context, context.getString(resId), duration);
	}

	public static Toast show(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		return toast;
	}
}

package com.qualeto.android.controller.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * One row per string of a string-array resource, in the array's order.
 */
public class ListPopupMenuAdapter extends PopupMenuAdapter<String> {

	public ListPopupMenuAdapter(Context context, int arrayResId) {
		// Arrays.asList wraps the resource's array in a fixed-size list, so rows cannot be added
		// later.
		super(context, Arrays.asList(context.getResources().getStringArray(arrayResId)));
	}
}

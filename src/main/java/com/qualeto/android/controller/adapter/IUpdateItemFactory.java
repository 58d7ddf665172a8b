/*
 * Builds the row object for an adapter's view type from a recycled view.
 */
package com.qualeto.android.controller.adapter;

import android.view.View;

public interface IUpdateItemFactory {
	UpdateItem create(int viewType, View convertView);
}

/*
 * Feeds a ListPopupMenu from a list of any item type, showing each item by its String.valueOf form
 * and coloring the text by the skin mode, which starts as day. setSkinMode triggers no refresh, so
 * the new mode reaches only rows drawn after the call.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.util.Utils;

import java.util.List;

/**
 * Rows of a ListPopupMenu: one text row per item.
 */
public abstract class PopupMenuAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<T> items;
	private SkinMode skinMode = SkinMode.DAY;

	public PopupMenuAdapter(Context context, List<T> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setSkinMode(SkinMode skinMode) {
		this.skinMode = skinMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the popup_menu_item layout's root must be a TextView for
		// this cast to hold.
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.popup_menu_item, parent, false));
		row.setText(String.valueOf(getItem(position)));
		Utils.updateTextColor(row, R.color.color_8, R.color.color_4, skinMode);
		return row;
	}
}

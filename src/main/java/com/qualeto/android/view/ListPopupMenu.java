/*
 * A dialog styled for the skin that builds a single ListView on creation, filled by the subclass's
 * adapter with the skin set on it. The subclass provides the adapter and handles the tapped row by
 * position.
 */
package com.qualeto.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.PopupMenuAdapter;
import com.qualeto.android.model.domain.SkinMode;

/**
 * Menu dialog listing the rows of createAdapter (built when first shown); a tap closes the menu
 * and reports the row to onMenuItemClicked.
 */
public abstract class ListPopupMenu<T> extends Dialog {
	private SkinMode skinMode;

	public ListPopupMenu(Context context, SkinMode skinMode) {
		// The theme is fixed at construction, so a skin change needs a new menu.
		super(context, skinMode == SkinMode.NIGHT ? R.style.CustomDialogNightMode : R.style.CustomDialog);
		this.skinMode = skinMode;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog calls onCreate once, on first show, so the adapter is made then and reused on
		// later shows.
		PopupMenuAdapter<T> adapter = createAdapter(getContext());
		adapter.setSkinMode(skinMode);
		ListView listView = new ListView(getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu is dismissed before the callback, so it is closed by the time
				// onMenuItemClicked runs.
				dismiss();
				onMenuItemClicked(view, position);
			}
		});
		setContentView(listView);
	}

	protected abstract PopupMenuAdapter<T> createAdapter(Context context);

	protected abstract void onMenuItemClicked(View v, int position);
}

/*
 * Backs a single-choice dialog with a fixed list of captions and a checked position chosen at
 * construction; only the skin mode can change later, and changing it redraws the rows.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;

import java.util.List;

/**
 * Rows of a RadioSelectionDialog: each row is a RadioButton, checked at selectedPosition. A null
 * skin mode draws the day look.
 */
public class RadioSelectionDialogAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> captions;
	/**
	 * A value outside 0 to size minus 1 leaves every row unchecked.
	 */
	private int selectedPosition;
	private SkinMode skinMode;

	public RadioSelectionDialogAdapter(Context context, List<String> captions, int selectedPosition) {
		this.inflater = LayoutInflater.from(context);
		this.captions = captions;
		this.selectedPosition = selectedPosition;
	}

	public void setSkinMode(SkinMode skinMode) {
		this.skinMode = skinMode;
		// Refreshes right away so rows already on screen repaint in the new text color.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return captions.size();
	}

	@Override
	public String getItem(int position) {
		return captions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadioButton row = (RadioButton) (convertView != null ? convertView : inflater.inflate(R.layout.radio_selection_item, parent, false));
		row.setText(getItem(position));
		// Set on every bind, not only on the checked row, because a recycled row may still carry
		// the checked state of the row it showed before.
		row.setChecked(position == selectedPosition);
		// NIGHT picks color_12, and any other mode picks color_8.
		row.setTextColor(row.getResources().getColor(skinMode == SkinMode.NIGHT ? R.color.color_12 : R.color.color_8));
		return row;
	}
}

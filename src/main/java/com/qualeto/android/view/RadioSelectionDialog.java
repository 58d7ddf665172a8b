/*
 * Shows a titled dialog that lists captions as radio rows, pre-checks the row for an initial
 * value, and hands the tapped row back as a typed value. A ValueConverter maps values and list
 * positions both ways. toPosition picks the checked row at construction, and fromPosition turns
 * the tapped position into the value passed to the subclass's onSelected. onCreate builds the
 * views, wires the adapter and applies night colors when the mode is NIGHT. A tap updates the
 * radio states, calls onSelected, then dismisses the dialog.
 */
package com.qualeto.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.RadioSelectionDialogAdapter;
import com.qualeto.android.model.domain.SkinMode;

import java.util.List;

public abstract class RadioSelectionDialog<T> extends Dialog implements AdapterView.OnItemClickListener {

	private String title;
	private RadioSelectionDialogAdapter<T> adapter;
	private ValueConverter<T> converter;
	private SkinMode skinMode;

	/**
	 * Leaves skinMode null, so the day style is used, the adapter receives null and onCreate skips
	 * the night colors. The converter must accept init; with EnumConverter a null init fails on
	 * ordinal().
	 */
	public RadioSelectionDialog(Context context, String title, List<String> itemCaptions, T init, ValueConverter<T> converter) {
		super(context, R.style.CustomDialog);
		this.title = title;
		adapter = new RadioSelectionDialogAdapter<T>(context, itemCaptions, converter.toPosition(init));
		this.converter = converter;
	}
	
	public RadioSelectionDialog(Context context, String title, List<String> itemCaptions, T init, ValueConverter<T> converter, SkinMode skinMode) {
		// Any mode other than DAY, including null, selects the night dialog style.
		super(context, skinMode == SkinMode.DAY ? R.style.CustomDialog : R.style.CustomDialogNightMode);
		this.title = title;
		adapter = new RadioSelectionDialogAdapter<T>(context, itemCaptions, converter.toPosition(init));
		this.converter = converter;
		this.skinMode = skinMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.radio_selection_dialog);

		this.setCanceledOnTouchOutside(true);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(this.title);

		ListView listView = (ListView) findViewById(R.id.selection_list);
		listView.setAdapter(adapter);
		adapter.setSkinMode(skinMode);
		listView.setOnItemClickListener(this);
		
		
		if (skinMode == SkinMode.NIGHT) {
			Resources res = getContext().getResources();
			title.setTextColor(res.getColor(R.color.color_12));

			findViewById(R.id.horizontal_line).setBackgroundColor(res.getColor(R.color.dialog_line_night));
			listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.dialog_line_night)));
			listView.setDividerHeight(1);
		}

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Asks for 97% of the screen width, truncated by the int cast: a display 1080 pixels wide
		// gives 1047.
		params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.97);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the rows currently laid out are children here, and each one is cast to RadioButton,
		// so the row layout must itself be a RadioButton.
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			((RadioButton) parent.getChildAt(i)).setChecked(false);
		}
		((RadioButton) view).setChecked(true);
		// onSelected runs before dismiss, while the dialog is still showing.
		onSelected(converter.fromPosition(position));
		this.dismiss();
	}

	protected abstract void onSelected(T selected);

	public static interface ValueConverter<E> {
		int toPosition(E value);

		E fromPosition(int position);
	}

	/**
	 * Converts by declaration order: position n is the nth constant and a constant's position is
	 * its ordinal, so captions must be listed in the enum's order.
	 */
	public static class EnumConverter<E extends Enum<E>> implements ValueConverter<E> {

		private Class<E> clazz;

		public EnumConverter(Class<E> clazz) {
			this.clazz = clazz;
		}

		@Override
		public E fromPosition(int position) {
			// A position past the last constant throws ArrayIndexOutOfBoundsException.
			return clazz.getEnumConstants()[position];
		}

		@Override
		public int toPosition(E t) {
			return t.ordinal();
		}

	}

}

package com.qualeto.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualeto.android.commons.R;

/**
 * Picks the article text size in sp, from 10 to 30 in steps of 0.5; confirm hands the value to
 * onConfirmed.
 */
public abstract class SeekBarDialog extends AlertDialog {
	private static final float MIN_VALUE = 10f;
	private static final float STEP = 0.5f;
	/**
	 * The top value is 10 + 40 × 0.5 = 30.
	 */
	private static final int MAX_PROGRESS = 40;

	private SeekBar seekBar;
	private TextView valueView;

	public SeekBarDialog(Context context, float initialValue) {
		super(context);
		setTitle(R.string.label_text_size);

		valueView = new TextView(getContext());
		valueView.setGravity(Gravity.CENTER);
		seekBar = new SeekBar(context);
		seekBar.setMax(MAX_PROGRESS);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				valueView.setText(String.valueOf(getValue()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// Value to progress: 14.2 sp gives round(8.4) = 8, shown as 14.0. ProgressBar clamps
		// values outside 10..30 to the ends.
		seekBar.setProgress(Math.round((initialValue - MIN_VALUE) / STEP));
		// Set again here because the listener does not fire when progress stays unchanged, e.g. an
		// initial 10 keeps progress at 0.
		valueView.setText(String.valueOf(getValue()));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		layout.addView(valueView);
		layout.addView(seekBar);
		setView(layout);

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onConfirmed(getValue());
			}
		});
		// Cancel only closes; onConfirmed is not called.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Progress 8 gives 10 + 8 × 0.5 = 14.0.
	 */
	private float getValue() {
		return MIN_VALUE + seekBar.getProgress() * STEP;
	}

	protected abstract void onConfirmed(float textSize);
}
